/*
 * Lists every installed non-system app that declares at least one permission, and opens a details
 * screen for the app that is tapped. SetView inflates the layout and wires the toolbar and
 * RecyclerView. It then starts an AppBgTask whose doInBackground fills array_apps from
 * PackageManager and posts message 0 to data_handler. The handler is bound to the main looper and
 * builds a PermissionAppAdapter over that same list, or shows the no-data text if the list is
 * empty. onPreExecute and onPostExecute toggle the loading view, onResume requests a banner ad
 * each time the screen returns, and back navigation finishes the activity without a transition
 * animation.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.AppBgTask;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.adapters.PermissionAppAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.classes.PermissionAppsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionMonitorActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this instance. SetView points it at the newest created activity, and
     * the adapter built in data_handler receives it as its context.
     */
    static Context mContext;

    /**
     * Public static handle to the latest instance, assigned in SetView so other classes can reach
     * this activity; each new instance overwrites it.
     */
    public static Activity permission_apps_activity;

    RelativeLayout rel_loading;
    TextView txt_no_data;
    RecyclerView rv_apps;
    PermissionAppAdapter adapter_apps;
    /**
     * Filled only by the background loop and read by data_handler and the click callback. The
     * adapter is built from this same list, so row positions index straight into it.
     */
    ArrayList<PermissionAppsData> array_apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_permission_monitor);
        permission_apps_activity = this;
        mContext = this;
        // Shared flag from EUGeneralHelper, set here on entry and again in BackScreen on exit.
        EUGeneralHelper.is_show_open_ad = true;
        setUpActionBar();

        rel_loading = findViewById(R.id.permission_monitor_rel_loading);
        txt_no_data = findViewById(R.id.permission_monitor_txt_no_data);

        // Both views start hidden. onPreExecute shows the loading view, and data_handler decides
        // whether the no-data text appears.
        rel_loading.setVisibility(View.GONE);
        txt_no_data.setVisibility(View.GONE);

        rv_apps = findViewById(R.id.permission_monitor_rv_apps);
        rv_apps.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_apps.setLayoutManager(layoutManager);

        // Must run last, because the task callbacks and data_handler use rel_loading, txt_no_data
        // and rv_apps, which are only assigned above.
        GetPermissionAppsTask();
    }

    private void GetPermissionAppsTask() {
        AppBgTask task = new AppBgTask(this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                try {
                    PackageManager pm = getPackageManager();
                    // GET_META_DATA asks for each app's meta-data; the permissions are fetched
                    // separately for each app below.
                    List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                    for (ApplicationInfo applicationInfo : applications) {
                        // Skips any app carrying FLAG_SYSTEM, including preinstalled apps that
                        // were later updated, since those keep the flag.
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }

                        // Guards each app on its own. If one lookup throws, for example because
                        // the package was removed after the list was read, only that app is
                        // dropped and the loop continues.
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                            // Apps whose requestedPermissions is null or empty are left out
                            // entirely, so an app that declares nothing never gets a row.
                            if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                                ArrayList<String> arrayPermission = new ArrayList<>();

                                if (packageInfo.requestedPermissions != null) {
                                    arrayPermission.clear();
                                    // Copies the declared permission strings into a new ArrayList,
                                    // so the data object holds its own list rather than a view of
                                    // the PackageInfo array.
                                    arrayPermission.addAll(new ArrayList<String>(Arrays.asList(packageInfo.requestedPermissions)));
                                } else {
                                    arrayPermission.clear();
                                    arrayPermission.add("No declared permissions");
                                }

                                PermissionAppsData permissionAppsData = new PermissionAppsData();
                                // Label and icon are resolved once here for each kept app, using
                                // the same ApplicationInfo as the flag check.
                                String appName = pm.getApplicationLabel(applicationInfo).toString();

                                permissionAppsData.appName = appName;
                                permissionAppsData.packageName = applicationInfo.packageName;
                                permissionAppsData.icon = pm.getApplicationIcon(applicationInfo);
                                permissionAppsData.permissions = arrayPermission;
                                array_apps.add(permissionAppsData);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Sent only after the whole loop finishes, so the adapter is built once from
                    // the complete list. If the outer lookup throws, this line is skipped and no
                    // message is sent.
                    data_handler.sendMessage(data_handler.obtainMessage(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                dismissProgressBar();
            }
        };
        task.execute();
    }

    /**
     * Created with the main looper, so handleMessage runs on the UI thread, where the RecyclerView
     * and text view may be changed, whichever thread posts the message.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // 0: app list loaded
                case 0: {
                    try {
                        // Example: with five user apps of which three declare permissions,
                        // array_apps holds three entries, so the adapter is set and the no-data
                        // text stays hidden. With zero entries, only the no-data text is shown.
                        if (array_apps.size() > 0) {
                            txt_no_data.setVisibility(View.GONE);
                            adapter_apps = new PermissionAppAdapter(mContext, array_apps) {
                                @Override
                                public void onPermissionAppsClickItem(int pos, View v) {
                                    // Only taps on the row's main layout open details; taps on
                                    // other views reported by the adapter are ignored.
                                    if (v.getId() == R.id.row_permission_apps_rel_main) {
                                        String strPackageName = array_apps.get(pos).packageName;
                                        Intent intent = new Intent(PermissionMonitorActivity.this, PermissionDetailsActivity.class);
                                        // The "packageName" extra is the key the details screen
                                        // reads to know which app to show.
                                        intent.putExtra("packageName", strPackageName);
                                        startActivity(intent);
                                    }
                                }
                            };
                            rv_apps.setAdapter(adapter_apps);
                        } else {
                            txt_no_data.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // 99: hide the loading view
                case 99: {
                    dismissProgressBar();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * The null check lets this run without failing if rel_loading has not been assigned yet.
     */
    private void showProgressBar() {
        if (rel_loading != null) {
            rel_loading.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressBar() {
        if (rel_loading != null) {
            rel_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the title through the custom toolbar_title view and handles back through
     * toolbar_img_back, so the action bar's own title and up arrow are turned off below.
     */
    private void setUpActionBar() {
        Toolbar my_toolbar = findViewById(R.id.app_toolbar);

        TextView txt_title = findViewById(R.id.toolbar_title);
        txt_title.setText(getResources().getString(R.string.lbl_header_permission_monitor));

        ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(my_toolbar);
        // Read after setSupportActionBar so that it refers to my_toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles android.R.id.home, although the up arrow is disabled in setUpActionBar and back
        // is normally reached through img_back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again when the user returns from the
        // details screen.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(PermissionMonitorActivity.this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        // The superclass back handling runs first. BackScreen then resets the shared flag,
        // finishes the activity and cancels the exit animation with zero transition resources.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
