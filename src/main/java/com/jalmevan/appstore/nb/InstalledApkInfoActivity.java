/*
 * Shows details of one installed app (taken from the package info stored in
 * AppHelper.selected_package_info) and offers actions on it: open, share, show more details,
 * update through the Play Store, and uninstall. onCreate binds the views and calls setValues,
 * which fills the local fields, wires the buttons and starts a nested chain of
 * GooglePlayAppVersion lookups whose callbacks fill the remaining text views one after another.
 * The open, update and uninstall buttons share the action_name field, which picks the confirmation
 * dialog's text and what its Yes button does. Sharing copies the APK into a public Documents
 * subfolder on a background task before handing it to a share chooser. A banner ad is set up again
 * on every resume, depending on stored flags and connectivity.
 */
package com.jalmevan.appstore.nb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.aritraroy.rxmagneto.core.RxMagneto;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalmevan.appstore.nb.activities.AllApplicationsActivity;
import com.jalmevan.appstore.nb.activities.AppDetailsActivity;
import com.jalmevan.appstore.nb.activities.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class InstalledApkInfoActivity extends Activity {
    /**
     * Taken from AppHelper.selected_package_info in onCreate; setValues, queryPackageSize and the
     * share task read it and never reassign it.
     */
    PackageInfo package_info;
    /**
     * Static handle to the running instance, set in onCreate and never cleared here.
     */
    public static Activity installed_apk_info_activity;
    private static final int UNINSTALL_REQUEST_CODE = 1;
    /**
     * Written only by showResult.
     */
    boolean is_update_available = false;
    /**
     * Set by each action button just before ConformUninstallDialog runs; that method reads it when
     * building the dialog and again when Yes is pressed, so the two reads must agree.
     */
    String action_name = "uninstall";
    ImageView img_icon;
    TextView txt_app_name,version_cat, txt_app_version, txt_app_pkg_name, txt_app_install_date, txt_app_update_date, txt_app_size
            ,txt_app_rate,txt_app_acname,version_installs,txt_target_version,txt_app_path,txt_app_update,txt_app_uninstall;
    CardView rel_open_app,rel_share_app,rel_more_app;
    RelativeLayout rel_update_app,rel_uninstall_app;
    RelativeLayout rel_ad_layout;
    AdRequest banner_adRequest;
    private RxMagneto rxMagneto;
    /**
     * Filled by FileSaveTask on the background thread and read by its onPostExecute; it holds at
     * most the one copied APK.
     */
    LinkedList<File> fileList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before setContentView, so the entry transition applies to this activity's
        // appearance.
        AppConstants.overridePendingTransitionEnter(InstalledApkInfoActivity.this);
        setContentView(R.layout.activity_apk_info);
        EUGeneralHelper.is_show_open_ad=true;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        rxMagneto = RxMagneto.getInstance();
        rxMagneto.initialize(InstalledApkInfoActivity.this);
        installed_apk_info_activity = this;
        try {
            // If no selection was stored, package_info stays null, setValues throws on its first
            // dereference, and the catch below swallows it, leaving the views empty.
            if (AppHelper.selected_package_info != null) {
                package_info = AppHelper.selected_package_info;
            }

            rel_open_app = findViewById(R.id.open_rel);
            rel_share_app = findViewById(R.id.rel_share);
            rel_more_app = findViewById(R.id.rel_more);
            rel_update_app = findViewById(R.id.update_rel);
            rel_uninstall_app = findViewById(R.id.uninstall_rel);
            img_icon = findViewById(R.id.icon_iv);
            txt_app_name = findViewById(R.id.appname_tv);
            txt_app_version = findViewById(R.id.version_tv);
            txt_app_pkg_name = findViewById(R.id.pkg_name_tv);
            txt_app_install_date = findViewById(R.id.install_date_tv);
            txt_app_update_date = findViewById(R.id.update_date_tv);
            txt_app_size = findViewById(R.id.app_size_tv);
            txt_app_rate = findViewById(R.id.version_rate);
            txt_app_acname = findViewById(R.id.version_acname);
            version_installs = findViewById(R.id.version_installs);
            txt_target_version = findViewById(R.id.targetsdk_tv);
            txt_app_path = findViewById(R.id.path_tv);
            txt_app_update = findViewById(R.id.update_tv);
            txt_app_uninstall = findViewById(R.id.uninstall_tv);
            version_cat = findViewById(R.id.version_cat);

            // Has to run after every findViewById above, because it writes to those views at once.
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void setValues() {
        // The label comes from the package manager rather than from the package name, so it is the
        // name the launcher would show.
        final String app_name = getPackageManager().getApplicationLabel(package_info.applicationInfo).toString();
        txt_app_name.setText(app_name);
        final Drawable app_icon = getPackageManager().getApplicationIcon(package_info.applicationInfo);
        final String package_name = package_info.packageName;

        img_icon.setImageDrawable(app_icon);
        txt_app_version.setText(package_info.versionName);
        txt_app_pkg_name.setText(package_name);
        txt_target_version.setText(Integer.toString(package_info.applicationInfo.targetSdkVersion));
        txt_app_path.setText(package_info.applicationInfo.sourceDir);

        // Both timestamps are epoch milliseconds, formatted as in setDateFormat, for example "05
        // Mar 2021".
        final String install_date = setDateFormat(package_info.firstInstallTime);
        final String update_date = setDateFormat(package_info.lastUpdateTime);
        txt_app_install_date.setText(install_date);
        txt_app_update_date.setText(update_date);
        // Opening the app goes through the same confirmation dialog as update and uninstall, with
        // action_name set to "launch".
        rel_open_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = "launch";
                ConformUninstallDialog(package_name);
            }
        });
        rel_share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_Share_Dialog(InstalledApkInfoActivity.this);
            }
        });
        rel_more_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InstalledApkInfoActivity.this, AppDetailsActivity.class));
            }
        });

        rel_update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = "update";
                ConformUninstallDialog(package_name);
            }
        });

        rel_uninstall_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = "uninstall";
                ConformUninstallDialog(package_name);
            }
        });
        // The int saved under AppHelper.selected_val before each lookup always matches the mode
        // number passed to that GooglePlayAppVersion (1 to 4 here); the nesting runs each lookup
        // only after the previous callback has fired, so the saved value and the lookup stay in
        // step.
        FastSave.getInstance().saveInt(AppHelper.selected_val, 1);
        // Results arrive in this order: install count (1), account name (2), category (3), current
        // store version (4), and then the rating (5) through getAppRating.
        new GooglePlayAppVersion(package_name,1, total_download -> {
            Show_Total_Download(total_download);
            FastSave.getInstance().saveInt(AppHelper.selected_val, 2);
            new GooglePlayAppVersion(package_name,2, ac_name -> {
                show_Ac_Name(ac_name);
                FastSave.getInstance().saveInt(AppHelper.selected_val, 3);
                new GooglePlayAppVersion(package_name,3, ac_cat -> {
                    Show_Ac_Cat(ac_cat);
                    FastSave.getInstance().saveInt(AppHelper.selected_val, 4);
                    new GooglePlayAppVersion(package_name,4, currentVersion -> {

                        // This compares against the installed versionName exactly. Any difference,
                        // including formatting or a missing version name, counts as an update.
                        if(currentVersion != null && currentVersion.equals(package_info.versionName)) {
                            showResult("Error","false");
                        } else {
                            showResult("Update Available","true");
                        }
                        // The rating lookup starts only once the version check has finished,
                        // making it the last step of the chain.
                        getAppRating(package_name);

                    }).execute();

                }).execute();
            }).execute();

        }).execute();

        // Runs at once, without waiting for any of the lookups above.
        queryPackageSize();
    }

    private void Open_Share_Dialog(Context mContext) {
        // The argument string is ignored by the task, and the context parameter is unused.
        new FileSaveTask().execute("");
    }

    public static void shareMultiple(List<File> files, Context ctx) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The wildcard application type lets any app that accepts application content appear
            // in the chooser.
            shareIntent.setType("application/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            ctx.startActivity(Intent.createChooser(shareIntent, "Share app via"));
        } catch (Exception e) {
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String setDateFormat(long app_date) {
        Date date = new Date(app_date);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
        return formatter.format(date);
    }

    @SuppressLint("SetTextI18n")
    private void Show_Ac_Cat(String ac_cat) {
        version_cat.setText(ac_cat);
    }

    @SuppressLint("SetTextI18n")
    private void Show_Total_Download(String total_download) {
        version_installs.setText(total_download);
    }

    @SuppressLint("SetTextI18n")
    private void show_Total_Rating(String app_rate) {
        txt_app_rate.setText(app_rate);
    }

    @SuppressLint("SetTextI18n")
    private void show_Ac_Name(String acc) {
        txt_app_acname.setText(acc);
    }


    @SuppressLint("SetTextI18n")
    private void ConformUninstallDialog(final String app_package) {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String message = "", header = "", yes_btn_content = "", no_btn_content = "";

        if (action_name.equalsIgnoreCase("update")) {
            message = "This function redirect you to Google play-store page for update your app.\n\nAre you sure you want to open google play-store?";
            header = "Update";
            yes_btn_content = "Continue";
            no_btn_content = "Cancel";
        } else if (action_name.equalsIgnoreCase("uninstall")) {
            message = "Are you sure you want to un-install this app?";
            header = "Uninstall";
            yes_btn_content = "Uninstall";
            no_btn_content = "Cancel";
        } else if (action_name.equalsIgnoreCase("launch")) {
            message = "Are you sure you want to open this app?";
            header = "Open";
            yes_btn_content = "Open";
            no_btn_content = "Cancel";
        }

        txt_header.setText(header);
        txt_message.setText(message);
        btn_yes.setText(yes_btn_content);
        btn_no.setText(no_btn_content);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
                // Each branch depends on action_name still holding the value the dialog was built
                // with.
                if (action_name.equalsIgnoreCase("update")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app_package)));
                } else if (action_name.equalsIgnoreCase("uninstall")) {
                    Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                    intent.setData(Uri.parse("package:" + app_package));
                    // Asking for a returned result is what makes the installer report success,
                    // cancel or failure to onActivityResult under UNINSTALL_REQUEST_CODE.
                    intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
                } else if (action_name.equalsIgnoreCase("launch")) {
                    try {
                        PackageManager manager = getPackageManager();
                        // getLaunchIntentForPackage returns null for packages with no launcher
                        // activity; startActivity then throws, and the catch only logs it.
                        startActivity(manager.getLaunchIntentForPackage(app_package));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    private String getPermissions(String[] p) {
        String permission = "";
        for (int i = 0; i < p.length; i++) {
            permission = permission + p[i] + ",\n";
        }
        return permission;
    }

    @Override
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UNINSTALL_REQUEST_CODE:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.e("TAG", "onActivityResult: user accepted the (un)install");
                        HomeScreen();
                        break;
                    case RESULT_CANCELED:
                        Log.e("TAG", "onActivityResult: user canceled the (un)install");
                        break;
                    case RESULT_FIRST_USER:
                        Log.e("TAG", "onActivityResult: failed to (un)install");
                        break;
                }
                break;
        }
    }



    /**
     * The first parameter is not used; only a case-insensitive "true" in is_update switches the
     * label to the red, enabled "Update Available" state.
     */
    private void showResult(final String compareStrResult,String is_update) {
        try {
            if (is_update.equalsIgnoreCase("true")) {
                is_update_available = true;
            } else {
                is_update_available = false;
            }
            if(is_update_available) {
                txt_app_update.setText("Update Available");
                txt_app_update.setTextColor(getResources().getColor(R.color.material_red));
                txt_app_update.setEnabled(true);
            } else {
                txt_app_update.setText("App is Up to Date...");
                txt_app_update.setTextColor(getResources().getColor(R.color.material_green));
                txt_app_update.setEnabled(false);
                Log.e("Update","App is up-to-date...");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the size of the base APK file only, and any failure leaves the size view unchanged.
     */
    public void queryPackageSize() {
        try {
            txt_app_size.setText(Size_Converter(new File(package_info.applicationInfo.publicSourceDir).length()));
        } catch (Exception e) {

        }
    }

    /**
     * Picks the unit from the base-1024 logarithm; for example, 1536 gives log10(1536)/log10(1024)
     * ≈ 1.06, so group 1, and 1536/1024 = 1.5 formats as "1.5 KB", while 500 gives group 0 and
     * "500 B". Zero or negative sizes return "0" with no unit.
     */
    public static String Size_Converter(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Finishes the existing app list screen, if one registered itself, and starts a new one, so
     * that the list is built again after an uninstall.
     */
    private void HomeScreen() {
        if (AllApplicationsActivity.all_apps_activity != null)
            AllApplicationsActivity.all_apps_activity.finish();
        startActivity(new Intent(InstalledApkInfoActivity.this, AllApplicationsActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the ad check on every resume lets a change to the remove-ads flag or to
        // connectivity take effect when the user returns.
        AdMobConsent();
    }


    /**
     * The REMOVE_ADS flag wins over everything else; otherwise ads need a network connection and
     * then the store-users flag checked in AdsProcess.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            HideViews();
            return;
        }
        if(EUGeneralClass.isOnline(InstalledApkInfoActivity.this)) {
            AdsProcess();
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Both flags default to false, so with nothing stored the ad area is hidden.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Looks the container up each time, because rel_ad_layout is only assigned on this path or
        // in LoadAdMobBannerAd.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        banner_adRequest = new AdRequest.Builder().build();
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // Each call creates a new AdView and appends it to the container.
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    /**
     * Uses the configured screen width in dp, so the adaptive banner fits the full width in the
     * current orientation.
     */
    private AdSize getAdSize() {
        Configuration adConfiguration = getResources().getConfiguration();
        int adWidth = adConfiguration.screenWidthDp;

        // Adaptive banner size for the current screen width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; BackScreen then resets the open-ad
        // flag and applies the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(InstalledApkInfoActivity.this);
    }




    /**
     * Copies the selected app's APK on a background thread, then shows a toast and opens the share
     * chooser on the UI thread.
     */
    private class FileSaveTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... sUrl) {
            // Replaced on each run, so a share never resends a file from an earlier run.
            fileList =  new LinkedList<File>();

            PackageInfo packageInfo = AppHelper.selected_package_info;
            // The copy is named after the app label plus "_.apk", so sharing the same app again
            // overwrites the earlier copy.
            String apk_name = getPackageManager().getApplicationLabel(package_info.applicationInfo).toString() + "_.apk";
            FileInputStream fis = null;
            OutputStream os = null;
            // Target folder: the public Documents directory, then AppConstants.APP_FOLDER_NAME,
            // then AppConstants.SHARE_FOLDER_NAME.
            String folderName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) +
                    File.separator + AppConstants.APP_FOLDER_NAME +
                    File.separator + AppConstants.SHARE_FOLDER_NAME;

            File folder = new File(folderName);
            // Creates any missing parent folders; an existing folder is left as it is.
            folder.mkdirs();
            File file = new File(folder.getPath() + File.separator + apk_name);
            try {
                file.createNewFile();
                fis = new FileInputStream(new File(packageInfo.applicationInfo.publicSourceDir));
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((length = fis.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                fis.close();
                os.close();
                // Added only after a complete copy, so on any exception the list stays empty.
                fileList.add(file);
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                // Closes what a failed copy left open; closing again after a full copy does nothing.
                try {
                    if (fis != null) fis.close();
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            // The toast and the chooser appear even when the copy failed.
            Toast.makeText(InstalledApkInfoActivity.this, "Create apk Done", Toast.LENGTH_SHORT).show();
            shareMultiple(fileList,InstalledApkInfoActivity.this);
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }
    }

    /**
     * Mode 5 of GooglePlayAppVersion returns the rating, which is shown in the rating view.
     */
    private void getAppRating(String package_name) {
        new GooglePlayAppVersion(package_name, 5, app_rate -> show_Total_Rating(app_rate)).execute();
    }



}
