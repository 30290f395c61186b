/*
 * Shows the details of one installed app and offers actions on it. onCreate takes the PackageInfo
 * chosen on an earlier screen through AppHelper, binds the views, selects the details tab and
 * calls setValues, which fills the labels and wires the action rows. Actions that need
 * confirmation first store their kind in action_name and then open ConformDialog. Its Yes button
 * reads action_name again to open the Play Store page, launch the app, or start FileSaveTask,
 * which copies the APK into the folder made by SaveFolder. Copy link and share act directly, with
 * no dialog.
 */
package com.jalmevan.appstore.nb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.appstore.nb.activities.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDetailsActivity extends AppCompatActivity {

    public Activity app_details_activity;

    /**
     * action_name holds which confirm action is pending; each row's listener sets it before
     * opening ConformDialog, and the dialog reads it both to build its text and when Yes is
     * clicked.
     */
    String all_permissions = "", action_name = "check_update";
    /**
     * The three action keys that ConformDialog compares action_name against with equalsIgnoreCase.
     */
    String CHECK_UPDATE = "check_update",LAUNCH_APP = "launch_app", SAVE_TO_SD_CARD = "save_to_sd_card";

    RelativeLayout rel_cat_app_details, rel_cat_app_activities;
    TextView txt_app_details, txt_app_activities;
    ScrollView scroll_app_details, scroll_app_activities;
    RelativeLayout rel_check_update, rel_launch_app;

    RelativeLayout rel_copy_link, rel_search_in_play_store, rel_share_link, rel_save_to_sd_card;

    RelativeLayout rel_app_permissions;
    ImageView img_icon;
    TextView txt_app_name, txt_app_version, txt_app_pkg_name, txt_target_version,
            txt_app_path, txt_app_size, txt_app_install_date, txt_app_update_date;
    PackageInfo package_info;

    /**
     * Backup folder set by SaveFolder in onCreate, which FileSaveTask later writes into.
     */
    File apk_dir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_details);

        // Reference used as the Context for toasts shown from listeners and from FileSaveTask.
        app_details_activity = AppDetailsActivity.this;
        // The same flag is set to true again in BackScreen.
        EUGeneralHelper.is_show_open_ad = true;

        // Any exception thrown during setup is printed, and the screen keeps whatever views were
        // set before it.
        try {
            setUpActionBar();
            // Replace the VM policy with one that has no checks enabled
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // The folder is made here, before any listener exists, so apk_dir is already set
            // whenever FileSaveTask runs.
            SaveFolder();

            // package_info is only assigned when a selection exists; setValues below reads it
            // without checking.
            if (AppHelper.selected_package_info != null) {
                package_info = AppHelper.selected_package_info;
            }

            rel_cat_app_details = findViewById(R.id.app_info_rel_cat_app_details);
            rel_cat_app_activities = findViewById(R.id.app_info_rel_cat_app_activities);
            txt_app_details = findViewById(R.id.app_info_txt_cat_app_details);
            txt_app_activities = findViewById(R.id.app_info_txt_cat_app_activities);
            scroll_app_details = findViewById(R.id.app_info_scroll_app_details);
            scroll_app_activities = findViewById(R.id.app_info_scroll_app_activities);
            rel_check_update = findViewById(R.id.app_info_rel_check_update);
            rel_launch_app = findViewById(R.id.app_info_rel_launch_app);
            img_icon = findViewById(R.id.app_info_img_app_icon);
            txt_app_name = findViewById(R.id.app_info_txt_app_name);
            txt_app_version = findViewById(R.id.app_info_txt_app_version);
            txt_app_pkg_name = findViewById(R.id.app_info_txt_app_package);
            txt_target_version = findViewById(R.id.app_info_txt_sdk_version);
            txt_app_path = findViewById(R.id.app_info_txt_app_path);
            txt_app_size = findViewById(R.id.app_info_txt_app_size);
            txt_app_install_date = findViewById(R.id.app_info_txt_installed_date);
            txt_app_update_date = findViewById(R.id.app_info_txt_update_date);
            rel_app_permissions = findViewById(R.id.app_info_rel_app_permissions);
            rel_copy_link = findViewById(R.id.app_info_rel_copy_link);
            rel_search_in_play_store = findViewById(R.id.app_info_rel_search_play_store);
            rel_share_link = findViewById(R.id.app_info_rel_share_link);
            rel_save_to_sd_card = findViewById(R.id.app_info_rel_save_to_sd);


            // Starts on the details tab, in the same state the details tab's listener sets.
            rel_cat_app_details.setBackgroundResource(R.drawable.category_selected);
            rel_cat_app_activities.setBackgroundResource(R.drawable.category_normal);
            txt_app_details.setTextColor(getResources().getColor(R.color.category_selected_text_color));
            txt_app_activities.setTextColor(getResources().getColor(R.color.category_normal_text_color));
            scroll_app_details.setVisibility(View.VISIBLE);
            scroll_app_activities.setVisibility(View.GONE);

            // Runs after all views are bound, because setValues writes to them and attaches their
            // listeners.
            setValues();

            // The two tab listeners swap the selected background and text colour and show one
            // scroll view; the other is set to GONE, so it takes no layout space.
            rel_cat_app_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rel_cat_app_details.setBackgroundResource(R.drawable.category_selected);
                    rel_cat_app_activities.setBackgroundResource(R.drawable.category_normal);
                    txt_app_details.setTextColor(getResources().getColor(R.color.category_selected_text_color));
                    txt_app_activities.setTextColor(getResources().getColor(R.color.category_normal_text_color));
                    scroll_app_details.setVisibility(View.VISIBLE);
                    scroll_app_activities.setVisibility(View.GONE);
                }
            });

            rel_cat_app_activities.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rel_cat_app_details.setBackgroundResource(R.drawable.category_normal);
                    rel_cat_app_activities.setBackgroundResource(R.drawable.category_selected);
                    txt_app_details.setTextColor(getResources().getColor(R.color.category_normal_text_color));
                    txt_app_activities.setTextColor(getResources().getColor(R.color.category_selected_text_color));

                    scroll_app_details.setVisibility(View.GONE);
                    scroll_app_activities.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadBannerAd() {
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    /**
     * Sends a plain-text share with the app label as subject and a Play Store link in the body,
     * through a chooser; any exception here is swallowed.
     */
    private void ShareLink(String app_name, String package_name) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBodyText = "\nLet me recommend you this application\n\n";
            shareBodyText = shareBodyText + "https://play.google.com/store/apps/details?id=" + package_name + "\n\n";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, app_name);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Puts the Play Store link for the package on the clipboard, using the legacy text clipboard
     * below Honeycomb and a labelled ClipData from then on, then shows a toast in both cases.
     */
    private void CopyLink(String package_name) {
        String link = "https://play.google.com/store/apps/details?id=" + package_name;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(link);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.
                    newPlainText("WordKeeper", link);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(app_details_activity, "Link copied successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the public Downloads directory path plus the app folder and backup subfolder from
     * AppConstants; mkdirs also creates any missing parent folders.
     */
    private void SaveFolder() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + AppConstants.APP_FOLDER_NAME + File.separator + AppConstants.APK_BACKUP_FOLDER_NAME;
        apk_dir = new File(path);
        if (!apk_dir.exists()) {
            apk_dir.mkdirs();
        }
    }

    /**
     * Copies the selected app's installed APK off the main thread; doInBackground returns null on
     * success or the exception text, and onPostExecute turns that into a toast on the main thread.
     */
    private class FileSaveTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... urls) {
            PackageManager pm = getPackageManager();
            // Reads package_info from the enclosing activity when the task runs, so it copies
            // whichever app this screen is showing.
            ApplicationInfo applicationInfo = package_info.applicationInfo;

            String app_name = pm.getApplicationLabel(applicationInfo).toString();
            // publicSourceDir is the APK path that is copied; the same path is used by
            // QueryPackageSize to measure the file.
            String path = applicationInfo.publicSourceDir;
            // A path separator in the label would point into a folder that doesn't exist, so it
            // is removed.
            String new_apk_name = app_name.replace(File.separator, "") + ".apk";

            // The backup is named after the app label, so saving the same app twice targets the
            // same file.
            File apk_file = new File(apk_dir.getPath() + File.separator + new_apk_name);

            try {
                // If the file already exists, createNewFile leaves it, and FileOutputStream then
                // truncates it, so an older backup of the same name is overwritten.
                apk_file.createNewFile();
                // Both streams are closed when the copy ends, whether or not it fails.
                try (InputStream in = new FileInputStream(new File(path));
                     OutputStream out = new FileOutputStream(apk_file)) {

                    // Copies in 1024-byte chunks; read returns -1 at end of file, which stops the
                    // loop.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The exception text is handed to onPostExecute, and any non-null value there
                // means failure.
                return e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }

            return null;
        }

        /**
         * The result is null after a full copy, or the error that stopped it.
         */
        @Override
        protected void onPostExecute(String errorMessage) {
            Toast.makeText(app_details_activity, errorMessage == null ? "App APK successfully saved in SD Card!" : "App APK could not be saved!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one confirmation dialog whose title, message and Yes label depend on action_name; for
     * example LAUNCH_APP gives the header "Launch App" and a "Launch" button, while an unknown
     * value leaves the texts empty and the button labels blank.
     */
    private void ConformDialog(final String app_package) {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);


        final Button btnYes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btnNo = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txtTitle = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txtMessage = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String header = "", msg = "";
        String yes_txt = "Continue", no_txt = "Cancel";

        if (action_name.equalsIgnoreCase(CHECK_UPDATE)) {
            header = "Check Update";
            msg = "This function redirect you to Google play-store page for update your app.\n\nAre you sure you want to open google play-store?";
        } else if (action_name.equalsIgnoreCase(LAUNCH_APP)) {
            header = "Launch App";
            msg = "Are you sure you want to open this app?";
            yes_txt = "Launch";
        } else if (action_name.equalsIgnoreCase(SAVE_TO_SD_CARD)) {
            header = "Backup APK";
            msg = "Are you sure you want to backup this app as APK file?\nYou can show your all Backup APK files in BACKUP Module.";
        } else {
            yes_txt = "";
            no_txt = "";
        }

        txtTitle.setText(header);
        txtMessage.setText(msg);
        btnYes.setText(yes_txt);
        btnNo.setText(no_txt);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, so it is closed before another activity opens or
                // the copy starts.
                conform_dialog.dismiss();

                if (action_name.equalsIgnoreCase(CHECK_UPDATE)) {
                    try {
                        // Opens the web Play Store page; only if no activity can handle that
                        // intent does it retry with the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package)));
                    }
                } else if (action_name.equalsIgnoreCase(LAUNCH_APP)) {
                    PackageManager pm = getPackageManager();
                    Intent launchIntent;
                    try {
                        // Resolving or starting the launch intent can throw for a package with no
                        // launchable activity; any exception here is printed and ignored.
                        launchIntent = pm.getLaunchIntentForPackage(app_package);
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action_name.equalsIgnoreCase(SAVE_TO_SD_CARD)) {
                    try {
                        // The argument is not read by doInBackground; the task works from
                        // package_info and apk_dir.
                        new FileSaveTask().execute("");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Shows the permission text from setValues in a dialog; the cancel icon plays the push
     * animation and then cancels the dialog.
     */
    private void PermissionsDialog(String permission) {
        final Dialog permissions_dialog = new Dialog(this, R.style.TransparentBackground);
        permissions_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissions_dialog.setContentView(R.layout.dialog_permissions);


        final TextView txtTitle = permissions_dialog.findViewById(R.id.dialog_permissions_txt_header);
        final TextView txtMessage = permissions_dialog.findViewById(R.id.dialog_permissions_txt_message);
        final ImageView imgCancel = permissions_dialog.findViewById(R.id.dialog_permissions_img_cancel);

        txtTitle.setText("App Permissions");
        txtMessage.setText(permission);

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(AppDetailsActivity.this, R.anim.view_push));
                permissions_dialog.cancel();
            }
        });

        permissions_dialog.show();
    }

    /**
     * Fills every detail view from package_info and attaches the listeners of the action rows;
     * package_info must be non-null when this runs.
     */
    private void setValues() {
        final String app_name = getPackageManager().getApplicationLabel
                (package_info.applicationInfo).toString();
        txt_app_name.setText(app_name);
        final Drawable app_icon = getPackageManager().getApplicationIcon(package_info.applicationInfo);
        // app_name and package_name are final, so the listeners below capture them.
        final String package_name = package_info.packageName;

        img_icon.setImageDrawable(app_icon);
        txt_app_version.setText(package_info.versionName);
        txt_app_pkg_name.setText(package_name);
        txt_target_version.setText(Integer.toString(package_info.applicationInfo.targetSdkVersion));
        // The displayed path comes from sourceDir, while the size and the backup use
        // publicSourceDir.
        txt_app_path.setText(package_info.applicationInfo.sourceDir);


        String install_date = setDateFormat(package_info.firstInstallTime);
        String update_date = setDateFormat(package_info.lastUpdateTime);

        txt_app_install_date.setText(install_date);
        txt_app_update_date.setText(update_date);

        // requestedPermissions is null when the app requests none, and then the dialog shows "-".
        String[] requested_permissions = package_info.requestedPermissions;
        if (requested_permissions != null) {
            all_permissions = getPermissions(requested_permissions);
        } else {
            all_permissions = "-";
        }

        // Stores 1 through FastSave under the key held in AppHelper.selected_val.
        FastSave.getInstance().saveInt(AppHelper.selected_val, 1);

        QueryPackageSize();

        rel_app_permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionsDialog(all_permissions);
            }
        });

        rel_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = CHECK_UPDATE;
                ConformDialog(package_name);
            }
        });

        rel_launch_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = LAUNCH_APP;
                ConformDialog(package_name);
            }
        });

        rel_copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CopyLink(package_name);
            }
        });

        // Search in Play Store reuses the CHECK_UPDATE action, so it shows the same dialog and
        // opens the same page as Check Update.
        rel_search_in_play_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = CHECK_UPDATE;
                ConformDialog(package_name);
            }
        });

        rel_share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink(app_name, package_name);
            }
        });

        rel_save_to_sd_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                action_name = SAVE_TO_SD_CARD;
                ConformDialog(package_name);
            }
        });
    }

    /**
     * Formats epoch milliseconds as a two-digit day, short month name and four-digit year, using
     * the default locale and time zone.
     */
    public static String setDateFormat(long milliSeconds) {
        Date date = new Date(milliSeconds);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        return sdf.format(date);
    }

    /**
     * Picks the largest 1024-based unit not above the size from base-1024 logarithms; for example
     * 1536 gives log10(1536)/log10(1024) ≈ 1.06, so group 1, 1536/1024 = 1.5, and the result is
     * "1.5 KB", while 500 gives group 0 and "500 B".
     */
    public static String Size_Converter(long size) {
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Zero or negative sizes return "0" without a unit, which also avoids taking the logarithm
        // of zero.
        if (size <= 0) return "0";
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Shows the byte length of the APK at publicSourceDir in readable units; File.length gives 0
     * for a missing file, which displays as "0", and exceptions are ignored.
     */
    public void QueryPackageSize() {
        try {
            File f = new File(package_info.applicationInfo.publicSourceDir);
            txt_app_size.setText(Size_Converter(f.length()));
        } catch (Exception e) {
        }
    }

    /**
     * Joins the permission names, each followed by a comma and a newline, the last one included;
     * for example {"A", "B"} gives "A,\nB,\n", and an empty array gives "".
     */
    private String getPermissions(String[] permissions) {
        String final_perm = "";

        for (int i = 0; i < permissions.length; i++) {
            final_perm += permissions[i] + ",\n";
        }

        return final_perm;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, then finishes this screen with no transition
        // animation.
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    private void setUpActionBar() {
        Toolbar toolBar = findViewById(R.id.app_toolbar);
        TextView txt_title = findViewById(R.id.toolbar_title);

        txt_title.setText(getResources().getString(R.string.lbl_header_app_details));

        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        // The title is shown in the toolbar's own TextView, so the default action bar title is
        // hidden, while the up arrow is turned on.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // The toolbar's up arrow is sent through onBackPressed, so it follows the same exit path
        // as the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume; AdMobConsent calls LoadBannerAd, which has an empty body.
        AdMobConsent();
    }
}
