/*
 * Lists installed non-system apps grouped by the target SDK level each one declares, in two tabs
 * that each pair a level spinner with an app list. Background scans of the package manager fill
 * shared lists and post numbered messages to a main-looper handler. The handler sorts the groups
 * and fills the spinners, and for each chosen level it shows the matches of a second scan in a
 * recycler view. The flag is_user_interact stops selection events fired by attaching adapters from
 * starting loads, so only events after a user touch do. Tapping an app row passes its package info
 * through a static field and opens the details screen, and leaving goes through an interstitial ad
 * manager.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalmevan.appstore.nb.AppBgTask;
import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.adapters.AppsByAPIVersionAdapter;
import com.jalmevan.appstore.nb.adapters.AppsByVersionAdapter;
import com.jalmevan.appstore.nb.adapters.SpinnerAPIAdapter;
import com.jalmevan.appstore.nb.adapters.SpinnerAndroidVersionsAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;
import com.jalmevan.appstore.nb.classes.AndroidApiData;
import com.jalmevan.appstore.nb.classes.AndroidVersionApps;
import com.jalmevan.appstore.nb.classes.AppsByVersionData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AndroidAPIVersionsActivity extends AppCompatActivity {
    public Activity api_versions_activity;
    LottieAnimationView lottie_anim_view;
    RelativeLayout rel_cat_android_version, rel_cat_api_version;
    TextView txt_cat_android_version, txt_cat_api_version;
    LinearLayout lin_android_version, lin_api_version;
    Spinner spinner_android_versions;
    SpinnerAndroidVersionsAdapter adapter_android_versions;
    /**
     * Per-level groups from the first scan, cleared and refilled inside doInBackground, then
     * sorted and bound by the handler for message 0 and shown by the version spinner adapter.
     */
    ArrayList<AndroidVersionApps> array_android_version_apps = new ArrayList<>();
    private AppsByVersionAdapter adapter_android_apps;
    RecyclerView rv_android_apps;
    private TextView txt_no_data;
    TextView txt_android_total_apps;
    /**
     * Set by onUserInteraction and reset just before each spinner adapter is attached; selection
     * callbacks start a load only while it is true.
     */
    boolean is_user_interact = false;
    /**
     * Apps matching the level chosen in the Android-version tab, rebuilt by
     * GetAppsByAndroidVersionTask and bound by the handler for message 1.
     */
    private ArrayList<AppsByVersionData> array_android_apps = new ArrayList<>();

    Spinner spinner_apis;
    SpinnerAPIAdapter adapter_apis;
    /**
     * Per-level groups from the second scan, with unrounded percentages; sorted and bound by the
     * handler for message 2.
     */
    ArrayList<AndroidApiData> array_apis = new ArrayList<>();
    /**
     * Apps matching the level chosen in the API tab, rebuilt by GetAppsByAPIVersionTask and bound
     * by the handler for message 3.
     */
    private ArrayList<AppsByVersionData> array_api_apps = new ArrayList<>();
    private AppsByAPIVersionAdapter adapter_api_apps;
    RecyclerView rv_api_apps;
    private TextView txt_api_no_data;
    TextView txt_api_total_apps;
    /**
     * Level of the entry used when a spinner is first filled, -1 until then. Both spinner setups
     * write it, and the selection listeners declare their own local of the same name, so later
     * user picks leave it unchanged.
     */
    int targetApi = -1;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView(){
        setContentView(R.layout.activity_android_api_version_apps);
        // Reference to this instance.
        api_versions_activity =this;
        // BackScreen sets this same flag again when the screen is left.
        EUGeneralHelper.is_show_open_ad = true;
        // Created before anything else so that onBackPressed finds a manager to show the
        // interstitial with.
        LoadInterstitialAd();
        setUpActionBar();
        rel_cat_android_version = findViewById(R.id.apps_rel_cat_android_versions);
        rel_cat_api_version = findViewById(R.id.apps_rel_cat_api_versions);

        txt_cat_android_version = findViewById(R.id.apps_txt_cat_android_versions);
        txt_cat_api_version = findViewById(R.id.apps_txt_cat_api_versions);

        lin_android_version = findViewById(R.id.apps_lin_android_versions);
        lin_api_version = findViewById(R.id.apps_lin_api_versions);

        lottie_anim_view = findViewById(R.id.progress_lottie);
        // Stays hidden until a task's onPreExecute calls showProgressBar.
        lottie_anim_view.setVisibility(View.GONE);

        txt_no_data = findViewById(R.id.android_apps_txt_no_data);
        txt_no_data.setVisibility(View.GONE);
        spinner_android_versions = findViewById(R.id.android_apps_spinner_version);
        txt_android_total_apps = findViewById(R.id.android_apps_txt_total_apps);
        rv_android_apps = findViewById(R.id.android_apps_rv_data);
        // Each list gets its own layout manager, because a RecyclerView lays out nothing without
        // one.
        rv_android_apps.setLayoutManager(new LinearLayoutManager(this));


        txt_api_no_data = findViewById(R.id.api_apps_txt_no_data);
        txt_api_no_data.setVisibility(View.GONE);
        spinner_apis = findViewById(R.id.api_apps_spinner_version);
        txt_api_total_apps = findViewById(R.id.api_apps_txt_total_apps);
        rv_api_apps = findViewById(R.id.api_apps_rv_data);
        rv_api_apps.setLayoutManager(new LinearLayoutManager(this));

        // Both scans start at once and run independently; each posts its own message, so either
        // spinner may be filled first.
        GetAndroidVersionsTask();
        GetAPIVersionsTask();

        // Tab switch: the tapped tab gets the selected background and text colour, its container
        // is shown and the other is hidden, while the data of both tabs stays loaded.
        rel_cat_android_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rel_cat_android_version.setBackgroundResource(R.drawable.category_selected);
                rel_cat_api_version.setBackgroundResource(R.drawable.category_normal);

                txt_cat_android_version.setTextColor(ContextCompat.getColor(AndroidAPIVersionsActivity.this, R.color.category_selected_text_color));
                txt_cat_api_version.setTextColor(getResources().getColor(R.color.category_normal_text_color));

                lin_android_version.setVisibility(View.VISIBLE);
                lin_api_version.setVisibility(View.GONE);
            }
        });

        // Mirror of the listener above, for the API tab.
        rel_cat_api_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rel_cat_android_version.setBackgroundResource(R.drawable.category_normal);
                rel_cat_api_version.setBackgroundResource(R.drawable.category_selected);

                txt_cat_android_version.setTextColor(getResources().getColor(R.color.category_normal_text_color));
                txt_cat_api_version.setTextColor(getResources().getColor(R.color.category_selected_text_color));

                lin_android_version.setVisibility(View.GONE);
                lin_api_version.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds array_android_version_apps with one AndroidVersionApps per target level among
     * installed apps that are neither system nor updated system apps, each holding a count, a
     * rounded share, display names and its app list. On success it posts message 0. If anything
     * throws, the exception is printed and no message is sent, so the spinner stays empty.
     */
    private void GetAndroidVersionsTask(){
        AppBgTask bgTask = new AppBgTask(AndroidAPIVersionsActivity.this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                try {
                    array_android_version_apps.clear();
                    PackageManager pm = getPackageManager();
                    // Flags 0 asks for no extra data, since only the flags and package names are
                    // read here.
                    List<ApplicationInfo> apps = pm.getInstalledApplications(0);

                    // Group apps by target API level
                    Map<Integer, List<ApplicationInfo>> appsByApi = new HashMap<>();

                    for (ApplicationInfo app : apps) {
                        try {
                            // Skip system apps
                            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                                    (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                                continue;
                            }
                            // The target level comes from a fresh PackageInfo lookup. A package
                            // removed since the list was taken throws NameNotFoundException and is
                            // left out of every group and out of the total.
                            PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
                            int targetSdk = pi.applicationInfo.targetSdkVersion;
                            // A group is created the first time a level is seen, so every key
                            // holds at least one app.
                            if (!appsByApi.containsKey(targetSdk)) {
                                appsByApi.put(targetSdk, new ArrayList<>());
                            }
                            appsByApi.get(targetSdk).add(app);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // The share is of the apps counted here, so the system apps skipped above
                    // are left out of the divisor too.
                    int totalApps = 0;
                    for (List<ApplicationInfo> group : appsByApi.values()) totalApps += group.size();

                    // If no app qualifies, the map is empty, this loop never runs and the division
                    // by a zero total is never reached.
                    for (Map.Entry<Integer, List<ApplicationInfo>> entry : appsByApi.entrySet()) {
                        int api = entry.getKey();
                        List<ApplicationInfo> appsInApi = entry.getValue();
                        int count = appsInApi.size();

                        // Locale.US fixes the decimal separator to a dot, which Float.parseFloat
                        // needs; a comma-formatted value would throw and end the whole scan
                        // through the outer catch.
                        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        // Rounded to at most two decimals through a formatted string. For example,
                        // 3 apps out of 7 gives 42.857... and is stored as 42.86.
                        float percentage = Float.parseFloat(df.format((count * 100f) / totalApps));

                        // For example, level 34 gives Android 14 and Upside Down Cake, while a
                        // level missing from the table, such as 40, gives API 40 and an empty code
                        // name.
                        String[] androidNameAndCode = getAndroidInfo(api);

                        AndroidVersionApps item = new AndroidVersionApps();
                        item.apiLevel = api;
                        item.androidName = androidNameAndCode[0];
                        item.codeName = androidNameAndCode[1];
                        item.appCount = count;
                        item.percentage = percentage;
                        // The group list itself is stored, not a copy.
                        item.apps = appsInApi;
                        array_android_version_apps.add(item);
                    }
                    // Message 0 hands the finished list to the main-looper handler, which sorts it
                    // and builds the spinner.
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
        bgTask.execute();
    }

    /**
     * Builds array_apis the same way for the API tab, but the filter tests only FLAG_SYSTEM, so
     * updated system apps are grouped too, and the share is kept unrounded. It posts message 2 on
     * success.
     */
    private void GetAPIVersionsTask(){
        AppBgTask bgTask = new AppBgTask(AndroidAPIVersionsActivity.this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                try {
                    array_apis.clear();
                    PackageManager pm = getPackageManager();
                    List<ApplicationInfo> allApps = pm.getInstalledApplications(0);
                    Map<Integer, List<ApplicationInfo>> apiToAppsMap = new HashMap<>();
                    // Incremented only after a successful lookup and add, so it always equals the
                    // sum of the group sizes it divides by.
                    int totalUserApps = 0;

                    for (ApplicationInfo app : allApps) {
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;

                        try {
                            PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
                            int targetSdk = pi.applicationInfo.targetSdkVersion;
                            // computeIfAbsent creates the level's list on first use and returns
                            // it, so the add works for new and existing levels alike.
                            apiToAppsMap.computeIfAbsent(targetSdk, k -> new ArrayList<>()).add(app);
                            totalUserApps++;
                        } catch (Exception ignored) {
                        }
                    }

                    // Build the result list
                    array_apis.clear();
                    // With no qualifying apps the map is empty and the division below is never
                    // reached.
                    for (Map.Entry<Integer, List<ApplicationInfo>> entry : apiToAppsMap.entrySet()) {
                        int api = entry.getKey();
                        int appCount = entry.getValue().size();
                        String[] androidNameAndCode = getAndroidInfo(api);
                        AndroidApiData item = new AndroidApiData();
                        item.apiLevel = api;
                        item.androidName = androidNameAndCode[0];
                        item.totalApps = appCount;
                        // Float division keeps the fraction: 5 of 20 apps gives 25.0, and 3 of 7
                        // gives about 42.857 with no rounding.
                        item.percentage = (appCount * 100f) / totalUserApps;
                        item.apps = entry.getValue();
                        array_apis.add(item);
                    }
                    // Message 2 lets the handler sort and bind the list on the main looper.
                    data_handler.sendMessage(data_handler.obtainMessage(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                dismissProgressBar();
            }
        };
        bgTask.execute();
    }

    /**
     * Binds the version spinner and loads the apps of its first entry. It is called only from the
     * handler's non-empty branch, so the get below always has an element to read.
     */
    private void SetAndroidVersionsSpinner() {
        // A touch made while the list was loading must not let the selection event that setting
        // the adapter fires start a second load next to the direct one below.
        is_user_interact = false;
        if (array_android_version_apps.size() > 0) {
            adapter_android_versions = new SpinnerAndroidVersionsAdapter(this, array_android_version_apps);
            spinner_android_versions.setAdapter(adapter_android_versions);
        }
        // Only picks made after a user interaction count; such a pick shows the level's count,
        // stores its version name in AppConstants.selected_android_version and loads its apps.
        spinner_android_versions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (is_user_interact) {
                    AndroidVersionApps model = array_android_version_apps.get(position);
                    int totalApps = model.appCount;
                    // This local shadows the field of the same name, so the field keeps the level
                    // of the first entry.
                    int targetApi = model.apiLevel;
                    AppConstants.selected_android_version = model.androidName;
                    txt_android_total_apps.setText("Total Apps :- " + totalApps);
                    GetAppsByAndroidVersionTask(targetApi);
                    Log.e("AndroidAPIVersionsActivity", "Target API"+targetApi+" : "+AppConstants.selected_android_version);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // After setAdapter the spinner selects the first entry, which after the descending sort is
        // the highest target level found.
        int position = spinner_android_versions.getSelectedItemPosition();
        AndroidVersionApps model = array_android_version_apps.get(position);
        int totalApps = model.appCount;
        targetApi = model.apiLevel;
        // A level of -1 makes the screen show a toast and close instead of loading.
        if (targetApi == -1) {
            Toast.makeText(this, "Invalid API level", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        txt_android_total_apps.setText("Total Apps :- " + totalApps);
        // The first entry is loaded here directly, because the listener ignores the selection
        // event caused by attaching the adapter.
        GetAppsByAndroidVersionTask(targetApi);
    }

    /**
     * Collects the installed packages that target exactly the given level and are neither system
     * nor updated system apps. Each one goes into array_android_apps with its label, version, SDK
     * levels, icon and PackageInfo, and then message 1 is posted. The parameter shadows the field
     * targetApi.
     */
    private void GetAppsByAndroidVersionTask(int targetApi){
        AppBgTask bgTask = new AppBgTask(AndroidAPIVersionsActivity.this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                try {
                    array_android_apps.clear();
                    PackageManager pm = getPackageManager();
                    // GET_PERMISSIONS fills the permission arrays of each PackageInfo, which is
                    // kept whole in appData.packageInfo.
                    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    for (PackageInfo pi : packages) {
                        ApplicationInfo app = pi.applicationInfo;
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                                (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            continue;
                        }
                        // Only an exact match counts, so an app targeting 33 never appears under
                        // 34.
                        if (pi.applicationInfo.targetSdkVersion == targetApi) {
                            AppsByVersionData appData = new AppsByVersionData();
                            appData.appName = pm.getApplicationLabel(app).toString();
                            appData.packageName = pi.packageName;
                            appData.versionName = pi.versionName;
                            // getLongVersionCode needs API 28, and the cast to int keeps only the
                            // low 32 bits of the long.
                            appData.versionCode = (int) pi.getLongVersionCode();
                            appData.targetSdk = pi.applicationInfo.targetSdkVersion;
                            appData.minSdk = app.minSdkVersion;
                            // Label and icon are resolved during the scan, so the adapter receives
                            // ready values.
                            appData.icon = pm.getApplicationIcon(app);
                            appData.packageInfo = pi;
                            array_android_apps.add(appData);
                        }
                    }
                    // Posted even when nothing matched; the handler then shows the no-data text.
                    data_handler.sendMessage(data_handler.obtainMessage(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                dismissProgressBar();
            }
        };
        bgTask.execute();
    }

    /**
     * Binds the API spinner and loads the apps of its first entry, in the same way as
     * SetAndroidVersionsSpinner. Unlike that method, its listener does not update
     * AppConstants.selected_android_version.
     */
    private void SetAPIVersionsSpinner() {
        // A touch made while the list was loading must not let the selection event that setting
        // the adapter fires start a second load next to the direct one below.
        is_user_interact = false;
        if (array_apis.size() > 0) {
            adapter_apis = new SpinnerAPIAdapter(this, array_apis);
            spinner_apis.setAdapter(adapter_apis);
        }
        // Same gate as on the version spinner: a user pick shows that level's count and loads its
        // apps into the API tab.
        spinner_apis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (is_user_interact) {
                    AndroidApiData model = array_apis.get(position);
                    int totalApps = model.totalApps;
                    int targetApi = model.apiLevel;
                    txt_api_total_apps.setText("Total Apps :- " + totalApps);
                    GetAppsByAPIVersionTask(targetApi);
                    Log.e("AndroidAPIVersionsActivity", "Target API"+targetApi+" : "+AppConstants.selected_android_version);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position, the -1 check and the direct load work as in SetAndroidVersionsSpinner and
        // write the same targetApi field, so whichever spinner is set up last leaves its level
        // there.
        int position = spinner_apis.getSelectedItemPosition();
        AndroidApiData model = array_apis.get(position);
        int totalApps = model.totalApps;
        targetApi = model.apiLevel;
        if (targetApi == -1) {
            Toast.makeText(this, "Invalid API level", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        txt_api_total_apps.setText("Total Apps :- " + totalApps);
        GetAppsByAPIVersionTask(targetApi);
    }

    /**
     * The same scan as GetAppsByAndroidVersionTask, but for the API tab: it fills array_api_apps
     * and posts message 3, and requests GET_META_DATA instead of permissions.
     */
    private void GetAppsByAPIVersionTask(int apiLevel){
        AppBgTask bgTask = new AppBgTask(AndroidAPIVersionsActivity.this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                try {
                    array_api_apps.clear();
                    PackageManager pm = getPackageManager();
                    List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
                    for (PackageInfo pi : packages) {
                        ApplicationInfo app = pi.applicationInfo;
                        // Skip system apps
                        if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                                (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            continue;
                        }
                        if (pi.applicationInfo.targetSdkVersion == apiLevel) {
                            AppsByVersionData appData = new AppsByVersionData();
                            appData.appName = pm.getApplicationLabel(app).toString();
                            appData.packageName = pi.packageName;
                            appData.versionName = pi.versionName;
                            appData.versionCode = (int) pi.getLongVersionCode();
                            appData.targetSdk = pi.applicationInfo.targetSdkVersion;
                            appData.minSdk = app.minSdkVersion;
                            appData.icon = pm.getApplicationIcon(app);
                            appData.packageInfo = pi;
                            array_api_apps.add(appData);
                        }
                    }
                    data_handler.sendMessage(data_handler.obtainMessage(3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                dismissProgressBar();
            }
        };
        bgTask.execute();
    }

    /**
     * Maps a target level to a two-entry array of version name and code name. Callers read index 0
     * and index 1, and every branch returns both.
     */
    private String[] getAndroidInfo(int apiLevel) {
        switch (apiLevel) {
            case 1: return new String[]{"Android 1.0", "Base"};
            case 2: return new String[]{"Android 1.1", "Petit Four"};
            case 3: return new String[]{"Android 1.5", "Cupcake"};
            case 4: return new String[]{"Android 1.6", "Donut"};
            case 5: return new String[]{"Android 2.0", "Eclair"};
            case 6: return new String[]{"Android 2.0.1", "Eclair"};
            case 7: return new String[]{"Android 2.1", "Eclair"};
            case 8: return new String[]{"Android 2.2", "Froyo"};
            case 9: return new String[]{"Android 2.3", "Gingerbread"};
            case 10: return new String[]{"Android 2.3.3", "Gingerbread"};
            case 11: return new String[]{"Android 3.0", "Honeycomb"};
            case 12: return new String[]{"Android 3.1", "Honeycomb"};
            case 13: return new String[]{"Android 3.2", "Honeycomb"};
            case 14: return new String[]{"Android 4.0", "Ice Cream Sandwich"};
            case 15: return new String[]{"Android 4.0.3", "Ice Cream Sandwich"};
            case 16: return new String[]{"Android 4.1", "Jelly Bean"};
            case 17: return new String[]{"Android 4.2", "Jelly Bean"};
            case 18: return new String[]{"Android 4.3", "Jelly Bean"};
            case 19: return new String[]{"Android 4.4", "KitKat"};
            case 20: return new String[]{"Android 4.4W", "KitKat Watch"};
            case 21: return new String[]{"Android 5.0", "Lollipop"};
            case 22: return new String[]{"Android 5.1", "Lollipop"};
            case 23: return new String[]{"Android 6.0", "Marshmallow"};
            case 24: return new String[]{"Android 7.0", "Nougat"};
            case 25: return new String[]{"Android 7.1", "Nougat"};
            case 26: return new String[]{"Android 8.0", "Oreo"};
            case 27: return new String[]{"Android 8.1", "Oreo"};
            case 28: return new String[]{"Android 9", "Pie"};
            case 29: return new String[]{"Android 10", "Quince Tart"};
            case 30: return new String[]{"Android 11", "Red Velvet Cake"};
            case 31: return new String[]{"Android 12", "Snow Cone"};
            case 32: return new String[]{"Android 12L", "Snow Cone v2"};
            case 33: return new String[]{"Android 13", "Tiramisu"};
            case 34: return new String[]{"Android 14", "Upside Down Cake"};
            case 35: return new String[]{"Android 15", "Vanilla Ice Cream"};
            case 36: return new String[]{"Android 16", "Baklava"};
            // Levels not listed, such as 0 or anything above 36, get a generic label built from
            // the number and an empty code name.
            default: return new String[]{"API " + apiLevel, ""};
        }
    }

    /**
     * Runs on the main looper, so the view and adapter work started by the background scans
     * happens on the UI thread. Messages 0 and 2 sort the groups and fill the spinners, and 1 and
     * 3 bind the app lists. Each case catches its own exceptions, so one failure leaves the
     * handler working for later messages.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (array_android_version_apps.size() > 0) {
                            // Sorted by level in descending order. Levels are small non-negative
                            // ints, so the subtraction cannot overflow; for example, 30, 34 and 33
                            // become 34, 33 and 30.
                            Collections.sort(array_android_version_apps, (o1, o2) -> o2.apiLevel - o1.apiLevel);
                            SetAndroidVersionsSpinner();
                        }
                        // The progress view is hidden whether or not any groups were found.
                        dismissProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        if (array_android_apps.size() > 0) {
                            txt_no_data.setVisibility(View.GONE);
                            // A new adapter is built for each result, with click handling tied to
                            // the current list.
                            adapter_android_apps = new AppsByVersionAdapter(AndroidAPIVersionsActivity.this,  array_android_apps) {
                                @Override
                                public void onAppsByVersionClickItem(int position, View v) {
                                    // Both the row body and its info view open the details screen
                                    // for the app at that position.
                                    if (v.getId() == R.id.row_apps_rel_main) {
                                        // The chosen PackageInfo is passed through this static
                                        // field, since the intent built by AppDetailsScreen
                                        // carries no extras.
                                        AppHelper.selected_package_info = array_android_apps.get(position).packageInfo;
                                        AppDetailsScreen();
                                    }
                                    if (v.getId() == R.id.row_apps_rel_info) {
                                        AppHelper.selected_package_info = array_android_apps.get(position).packageInfo;
                                        AppDetailsScreen();
                                    }
                                }
                            };
                            rv_android_apps.setAdapter(adapter_android_apps);
                        }else {
                            // Here the list is empty, so only the no-data text changes and the
                            // recycler keeps the adapter it already had.
                            txt_no_data.setVisibility(View.VISIBLE);
                        }
                        dismissProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (array_apis.size() > 0) {
                            // The same descending sort as for message 0, before the API spinner is
                            // built.
                            Collections.sort(array_apis, (o1, o2) -> o2.apiLevel - o1.apiLevel);
                            SetAPIVersionsSpinner();
                        }
                        dismissProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        if (array_api_apps.size() > 0) {
                            txt_api_no_data.setVisibility(View.GONE);
                            // The same binding as for message 1, using the API tab's list and
                            // views.
                            adapter_api_apps = new AppsByAPIVersionAdapter(AndroidAPIVersionsActivity.this,  array_api_apps) {

                                @Override
                                public void onAppsByAPIVersionClickItem(int position, View v) {
                                    if (v.getId() == R.id.row_apps_rel_main) {
                                        AppHelper.selected_package_info = array_api_apps.get(position).packageInfo;
                                        AppDetailsScreen();
                                    }
                                    if (v.getId() == R.id.row_apps_rel_info) {
                                        AppHelper.selected_package_info = array_api_apps.get(position).packageInfo;
                                        AppDetailsScreen();
                                    }
                                }
                            };
                            rv_api_apps.setAdapter(adapter_api_apps);
                        }else {
                            txt_api_no_data.setVisibility(View.VISIBLE);
                        }
                        dismissProgressBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Message 99 only hides the progress view.
                case 99:
                    dismissProgressBar();
                    break;
            }
        }
    };

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        is_user_interact = true;
    }

    /**
     * Both progress methods check for null, so calls made before SetView has found the view do
     * nothing. One view serves every task, and any dismiss hides it even while another task is
     * still running.
     */
    public void showProgressBar() {
        if (lottie_anim_view != null) {
            lottie_anim_view.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressBar() {
        if (lottie_anim_view != null) {
            lottie_anim_view.setVisibility(View.GONE);
        }
    }

    private void setUpActionBar(){
        // The layout's own title text and back image are used, and the action bar's default title
        // and up arrow are switched off.
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getResources().getString(R.string.lbl_header_android_api_versions_apps));
        ImageView toolbar_img_back = findViewById(R.id.toolbar_img_back);
        toolbar_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed, so the back image takes the same ad and finish
                // path as the system back key.
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the bar created by setSupportActionBar just above, so it is
        // used without a null check.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the home or up button, and pressing it takes the same
        // back path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested again on every resume, not only on first start.
        AdMobConsent();
    }


    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout ad_layout =   findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    private void LoadInterstitialAd() {
        // The success callback runs BackScreen, and the failure callback is empty.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();

            }

            @Override
            public void onFailedInterstitialAd() {
            }
        };

    }

    @Override
    public void onBackPressed() {
        // With a manager, the interstitial is requested; without one, BackScreen finishes the
        // screen directly.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // super.onBackPressed runs after either branch, and the zero transition removes the exit
        // animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Resets the open-ad flag, finishes the screen and suppresses the transition; both the
     * interstitial success callback and the back path without a manager end here.
     */
    private void BackScreen(){
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * Starts the details screen with an empty intent; the click handlers set
     * AppHelper.selected_package_info just before calling this.
     */
    private void AppDetailsScreen() {
        Intent intent = new Intent(this, AppDetailsActivity.class);
        startActivity(intent);
    }
}
