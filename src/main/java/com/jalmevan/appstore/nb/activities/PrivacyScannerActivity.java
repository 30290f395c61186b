/*
 * Scans installed non-system packages, keeps those for which PermissionMapping reports risky
 * permissions, and opens a risky-permission details screen for the app that is tapped. SetView
 * builds the layout and toolbar and starts an AppBgTask. Its doInBackground clears array_apps,
 * fills it from one getInstalledPackages call and posts message 0 to data_handler. The handler
 * runs on the main looper and attaches a PrivacyScannerAdapter over that list, or shows the
 * no-data text if nothing qualified. The loading view is shown in onPreExecute and hidden in
 * onPostExecute, a banner ad is requested on every resume, and back navigation finishes without a
 * transition animation.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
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
import com.jalmevan.appstore.nb.adapters.PrivacyScannerAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.classes.AppPrivacyData;
import com.jalmevan.appstore.nb.utils.PermissionMapping;

import java.util.ArrayList;
import java.util.List;

public class PrivacyScannerActivity extends AppCompatActivity {

    /**
     * Static context that SetView points at the newest instance; it is handed to the adapter in
     * data_handler.
     */
    static Context mContext;

    /**
     * Public static reference to the latest instance for other classes; each onCreate overwrites
     * it.
     */
    public static Activity privacy_scanner_activity;

    RelativeLayout rel_loading;
    TextView txt_no_data;
    RecyclerView rv_apps;
    PrivacyScannerAdapter adapter_apps;
    /**
     * Shared by the background loop, data_handler and the click callback. Row positions from the
     * adapter index directly into it.
     */
    ArrayList<AppPrivacyData> array_apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_privacy_scanner);
        privacy_scanner_activity = this;
        mContext = this;
        EUGeneralHelper.is_show_open_ad = true;
        setUpActionBar();

        rel_loading = findViewById(R.id.privacy_scanner_rel_loading);
        txt_no_data = findViewById(R.id.privacy_scanner_txt_no_data);

        // Both views stay hidden until the task starts; only data_handler decides whether the
        // no-data text appears.
        rel_loading.setVisibility(View.GONE);
        txt_no_data.setVisibility(View.GONE);

        rv_apps = findViewById(R.id.privacy_scanner_rv_apps);
        rv_apps.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_apps.setLayoutManager(layoutManager);

        // Runs after every view field is assigned, because the task callbacks and data_handler use
        // those fields.
        GetPrivacyAppsTask();
    }

    private void GetPrivacyAppsTask() {
        AppBgTask task = new AppBgTask(this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                try {
                    PackageManager pm = getPackageManager();
                    // A single call returns package info with requested permissions for every
                    // listed package, so this loop makes no separate getPackageInfo lookup.
                    List<PackageInfo> packageInfoList = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    // Clearing first keeps the list from holding duplicates if the task runs more
                    // than once on the same instance.
                    array_apps.clear();

                    for (PackageInfo packageInfo : packageInfoList) {
                        // An exception for one package, such as a failed icon or label load, is
                        // logged and only that package is skipped.
                        try {
                            if (isSystemPackage(packageInfo)) {
                                continue;
                            }

                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            // Icon and label are loaded for every non-system package before the
                            // risk check, including packages that are then discarded.
                            Drawable icon = pm.getApplicationIcon(applicationInfo);
                            String appName = pm.getApplicationLabel(applicationInfo).toString();
                            String packageName = packageInfo.packageName;
                            // Receives only the package name, so which permissions count as risky
                            // is decided entirely inside PermissionMapping.
                            ArrayList<String> riskyPermissions = PermissionMapping.getRiskyPermissions(PrivacyScannerActivity.this, packageName);
                            // Example: if getRiskyPermissions returns two entries, one
                            // AppPrivacyData holding both is added. An empty result adds nothing,
                            // so apps with no risky permissions never appear.
                            if (!riskyPermissions.isEmpty()) {
                                AppPrivacyData appPrivacyData = new AppPrivacyData();
                                appPrivacyData.appName = appName;
                                appPrivacyData.packageName = packageName;
                                appPrivacyData.appIcon = icon;
                                appPrivacyData.riskyPermissions = riskyPermissions;
                                array_apps.add(appPrivacyData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Posted once after the whole scan. If the outer call throws, no message is
                    // sent and rv_apps gets no adapter.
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
     * True when FLAG_SYSTEM is set, which also covers updated preinstalled apps. It reads
     * applicationInfo directly, so any exception here falls into the caller's catch for that
     * package.
     */
    private boolean isSystemPackage(PackageInfo packageInfo) {
        int flags = packageInfo.applicationInfo.flags;
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Bound to the main looper, so adapter and visibility changes happen on the UI thread
     * regardless of which thread posts.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // 0: app list loaded
                case 0: {
                    try {
                        // An empty list shows only the no-data text and leaves rv_apps without an
                        // adapter.
                        if (array_apps.size() > 0) {
                            txt_no_data.setVisibility(View.GONE);
                            adapter_apps = new PrivacyScannerAdapter(mContext, array_apps) {
                                @Override
                                public void onPrivacyAppsAdapterClickItem(int pos, View v) {
                                    // Only taps on the row's main layout open details; other
                                    // clicked views are ignored.
                                    if (v.getId() == R.id.row_privacy_rel_main) {
                                        String strPackageName = array_apps.get(pos).packageName;
                                        Intent intent = new Intent(PrivacyScannerActivity.this, RiskyPermissionDetailsActivity.class);
                                        // RiskyPermissionDetailsActivity reads this "packageName"
                                        // extra in SetView and loads nothing when it is missing.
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
     * Uses the custom title TextView and back icon, so the action bar's built-in title and up
     * arrow are disabled below.
     */
    private void setUpActionBar() {
        Toolbar my_toolbar = findViewById(R.id.app_toolbar);

        TextView txt_title = findViewById(R.id.toolbar_title);
        txt_title.setText(getResources().getString(R.string.lbl_header_privacy_scanner));

        ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(my_toolbar);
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
        // Called on each resume, so returning from the details screen requests the banner again.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(PrivacyScannerActivity.this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first. BackScreen then resets the shared flag, finishes the
        // activity and suppresses the exit animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
