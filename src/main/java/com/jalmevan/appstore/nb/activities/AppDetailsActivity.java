/*
 * Shows the details of one installed app, taken from a shared static PackageInfo, and offers
 * actions on it: opening its store page, launching it, copying or sharing its store link, listing
 * its requested permissions and copying its base APK to a folder under the public Downloads
 * directory. onCreate runs SetView, which prepares the backup folder, picks up the PackageInfo,
 * binds the views and calls setValues to fill them and attach click listeners. The store, launch
 * and backup actions share one flow: a listener writes action_name, then ConformDialog shows a
 * confirmation whose texts and yes handler both branch on that field. The backup copy runs on a
 * single-thread executor and reports back with toasts posted to the main thread; the executor is
 * shut down in onDestroy.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.adapters.AppPermissionsAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppDetailsActivity extends AppCompatActivity {

    /**
     * Selects which action ConformDialog describes and carries out. It is compared
     * case-insensitively against the three constants below, and it is read again when the yes
     * button is pressed, so its value at that moment decides what runs.
     */
    String action_name = "check_update";
    String CHECK_UPDATE = "check_update";
    String LAUNCH_APP = "launch_app";
    String SAVE_TO_SD_CARD = "save_to_sd_card";
    /**
     * One worker thread, so backups requested one after another run in request order and never
     * overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    ImageView img_icon;
    TextView txt_app_name, txt_app_version, txt_app_pkg_name, txt_target_version, txt_app_path, txt_app_size,
            txt_app_install_date, txt_app_update_date, txt_app_details, txt_app_activities;
    ScrollView scroll_app_details, scroll_app_activities;
    RelativeLayout rel_check_update, rel_launch_app, rel_app_permissions, rel_cat_app_details, rel_cat_app_activities,
            rel_copy_link, rel_share_link, rel_save_to_sd_card, rel_search_in_play_store;
    /**
     * Requested permissions of the shown package; setValues sets it only when the package declares
     * some, and it is handed to the permissions dialog's adapter.
     */
    String[] required_permissions;
    AppPermissionsAdapter adapter_permissions;
    /**
     * Handle set in SetView. The toasts use it as their context.
     */
    public Activity app_details_activity;
    /**
     * Package being shown; copied from AppHelper.selected_package_info in SetView and read by
     * setValues, QueryPackageSize and the backup task.
     */
    PackageInfo package_info;
    /**
     * Backup destination directory, built by SaveFolder before setValues wires the backup row.
     */
    File apk_dir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    /**
     * Order matters here: SaveFolder must set apk_dir and package_info must be taken from
     * AppHelper before setValues reads them. All steps sit in one try, so an exception in any step
     * prints its stack trace and skips every step after it, including the tab listeners.
     */
    private void SetView() {
        setContentView(R.layout.activity_app_details);
        app_details_activity = this;
        EUGeneralHelper.is_show_open_ad = true;
        try {
            setUpActionBar();
            // A VmPolicy built with no detections enabled replaces the current one, so no VM-level
            // StrictMode checks are reported for the process after this.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            SaveFolder();

            // When the shared selection is null, package_info is not assigned and keeps whatever
            // it held before, which setValues then reads.
            if (AppHelper.selected_package_info != null){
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

            // Initial tab state matches what a click on the details tab sets: details highlighted
            // and shown, activities dimmed and hidden.
            rel_cat_app_details.setBackgroundResource(R.drawable.category_selected);
            rel_cat_app_activities.setBackgroundResource(R.drawable.category_normal);
            txt_app_details.setTextColor(getResources().getColor(R.color.category_selected_text_color));
            txt_app_activities.setTextColor(getResources().getColor(R.color.category_normal_text_color));
            scroll_app_details.setVisibility(View.VISIBLE);
            scroll_app_activities.setVisibility(View.GONE);
            // Marks the version view as selected, which a TextView set to marquee ellipsizing
            // needs before it scrolls.
            txt_app_version.setSelected(true);
            setValues();


            // The two tab listeners mirror each other; each swaps backgrounds, text colours and
            // which scroll view is shown, so exactly one of the two scroll views is visible after
            // any click.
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

    /**
     * Fills every detail view from package_info and wires the action rows. appName and
     * package_name are captured here, so each listener acts on the package as it was when the
     * screen was built.
     */
    private void setValues() {
        String appName = getPackageManager().getApplicationLabel(package_info.applicationInfo).toString();
        txt_app_name.setText(appName);

        Drawable icon = getPackageManager().getApplicationIcon(package_info.applicationInfo);
        String package_name = package_info.packageName;
        img_icon.setImageDrawable(icon);
        txt_app_version.setText(package_info.versionName);
        txt_app_pkg_name.setText(package_name);
        // targetSdkVersion is an int and is shown as its decimal string, so 33 becomes "33".
        txt_target_version.setText(Integer.toString(package_info.applicationInfo.targetSdkVersion));
        txt_app_path.setText(package_info.applicationInfo.sourceDir);
        String app_installed_date = setDateFormat(package_info.firstInstallTime);
        String app_update_date = setDateFormat(package_info.lastUpdateTime);
        txt_app_install_date.setText(app_installed_date);
        txt_app_update_date.setText(app_update_date);

        // requestedPermissions is null when the package asks for none; hiding the row then keeps
        // PermissionsDialog from being opened with a null array.
        if (package_info.requestedPermissions != null) {
            required_permissions = package_info.requestedPermissions;
            rel_app_permissions.setVisibility(View.VISIBLE);
        } else {
            rel_app_permissions.setVisibility(View.GONE);
        }

        // Stores 1 in FastSave under the key named by AppHelper.selected_val.
        FastSave.getInstance().saveInt(AppHelper.selected_val, 1);
        QueryPackageSize();

        rel_app_permissions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsDialog();
            }
        });

        // The store-page, launch and backup rows only set action_name and open the confirmation;
        // the actual work happens in ConformDialog's yes handler.
        rel_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = CHECK_UPDATE;
                ConformDialog(package_name);
            }
        });

        rel_launch_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = LAUNCH_APP;
                ConformDialog(package_name);
            }
        });

        rel_copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CopyLink(package_name);
            }
        });

        // Uses the same CHECK_UPDATE action as the update row, so both rows open the same
        // confirmation and the same store page.
        rel_search_in_play_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = CHECK_UPDATE;
                ConformDialog(package_name);
            }
        });

        rel_share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareLink(appName, package_name);
            }
        });

        rel_save_to_sd_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action_name = SAVE_TO_SD_CARD;
                ConformDialog(package_name);
            }
        });
    }

    /**
     * Sends the store link as plain text through a system chooser, with the app name as subject;
     * any exception is swallowed without feedback to the user.
     */
    private void ShareLink(String appName, String package_name) {
        try {
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            share_intent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + package_name + "\n\n");
            startActivity(Intent.createChooser(share_intent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Puts the store URL on the clipboard as plain text under a fixed clip label, then confirms
     * with a toast.
     */
    private void CopyLink(String package_name) {
        String link = "https://play.google.com/store/apps/details?id=" + package_name;
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("WordKeeper", link);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(app_details_activity, "Link copied successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a non-cancellable progress dialog on the calling thread, then queues the copy on the
     * executor. The worker builds the file name from the app label, writes into apk_dir, dismisses
     * the dialog on success or failure, and posts a toast through runOnUiThread.
     */
    private void BackupProcess() {
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_progress, null);
            ProgressBar progressBar = dialogLayout.findViewById(R.id.progressBar);
            // setCancelable(false) keeps back presses and outside taps from closing it; only the
            // worker's dismiss calls close it.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.lbl_app_backup_header))
                    .setView(dialogLayout)
                    .setCancelable(false)
                    .create();
            dialog.show();
        executor.execute(() -> {
            PackageManager pm = getPackageManager();
            // Read on the worker thread, so it sees whatever package_info holds when the task
            // starts rather than when the backup was requested.
            PackageInfo packinfo = package_info;
            String name = pm.getApplicationLabel(packinfo.applicationInfo).toString();
            // Only colons and path separators are removed from the label. For example, "Foo: Bar"
            // becomes "Foo Bar.apk".
            if (name.contains(":") || name.contains("/")) {
                name = name.replaceAll("[:/]", "");
            }
            name = name + ".apk";
            // An existing file with the same name is reused: createNewFile returns false for it
            // and FileOutputStream truncates it, so an earlier backup of the same label is
            // overwritten.
            File file = new File(apk_dir.getPath() + File.separator + name);
            try {
                file.createNewFile();
                // publicSourceDir is the base APK, so only that one file is copied. Both streams
                // are closed when the copy ends, whether or not it fails.
                try (InputStream in = new FileInputStream(new File(packinfo.applicationInfo.publicSourceDir));
                     OutputStream out = new FileOutputStream(file)) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app_details_activity, "App APK successfully saved in SD Card!", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch has to come
                // first; both branches close the dialog and show the same failure toast.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(app_details_activity, "App APK could not be saved!", Toast.LENGTH_SHORT).show());
            } catch (IOException e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(app_details_activity, "App APK could not be saved!", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Formats epoch milliseconds as a two-digit day, an abbreviated month name and a four-digit
     * year, using the default locale and time zone. A new formatter is made on each call, so calls
     * share no formatter state.
     */
    public static String setDateFormat(long milliSeconds) {
        Date date = new Date(milliSeconds);
        final SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy");
        return fmt.format(date);
    }

    /**
     * Builds a fresh title-less dialog on each call that lists required_permissions through
     * AppPermissionsAdapter; the new adapter replaces any earlier one held in adapter_permissions.
     */
    private void PermissionsDialog() {
        final Dialog permissions_dialog = new Dialog(this, R.style.TransparentBackground);
        permissions_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissions_dialog.setContentView(R.layout.dialog_permissions);

        TextView txt_header;
        ImageView img_cancel;
        RecyclerView rv_data;

        txt_header = permissions_dialog.findViewById(R.id.dialog_permissions_txt_header);
        img_cancel = permissions_dialog.findViewById(R.id.dialog_permissions_img_cancel);
        rv_data = permissions_dialog.findViewById(R.id.dialog_permissions_rv_data);
        rv_data.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_data.setLayoutManager(linearLayoutManager);

        txt_header.setText(getResources().getString(R.string.lbl_app_permissions_header));
        adapter_permissions = new AppPermissionsAdapter(this, required_permissions);
        rv_data.setAdapter(adapter_permissions);

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The push animation is started on the cancel icon and the dialog is cancelled
                // right after, without waiting for the animation to finish.
                v.startAnimation(AnimationUtils.loadAnimation(AppDetailsActivity.this, R.anim.view_push));
                permissions_dialog.cancel();
            }
        });

        permissions_dialog.show();
    }

    /**
     * Builds a confirmation dialog whose header, message and button labels are chosen from
     * action_name. The yes listener checks action_name again when tapped, not when the dialog is
     * built. If action_name matches none of the three constants, all texts stay empty and yes only
     * dismisses.
     */
    private void ConformDialog(String app_package) {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes, btn_no;
        TextView txt_header, txt_message;

        btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String header = "";
        String message = "";
        String yes_btn_txt = "";
        String no_btn_txt = "";

        if (action_name.equalsIgnoreCase(CHECK_UPDATE)) {
            header = getResources().getString(R.string.lbl_check_update_header);
            message = getResources().getString(R.string.lbl_check_update_message);
            yes_btn_txt = getResources().getString(R.string.lbl_continue);
            no_btn_txt = getResources().getString(R.string.lbl_cancel);
        } else if (action_name.equalsIgnoreCase(LAUNCH_APP)) {
            header = getResources().getString(R.string.lbl_launch_app_header);
            message = getResources().getString(R.string.lbl_launch_app_message);
            yes_btn_txt = getResources().getString(R.string.lbl_launch);
            no_btn_txt = getResources().getString(R.string.lbl_cancel);
        } else if (action_name.equalsIgnoreCase(SAVE_TO_SD_CARD)) {
            header = getResources().getString(R.string.lbl_backup_apk_header);
            message = getResources().getString(R.string.lbl_backup_apk_message);
            yes_btn_txt = getResources().getString(R.string.lbl_continue);
            no_btn_txt = getResources().getString(R.string.lbl_cancel);
        }

        txt_header.setText(header);
        txt_message.setText(message);
        btn_yes.setText(yes_btn_txt);
        btn_no.setText(no_btn_txt);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the action runs, so the dialog is already gone whether or not
                // the action succeeds.
                conform_dialog.dismiss();
                if (action_name.equalsIgnoreCase(CHECK_UPDATE)) {
                    try {
                        // Tries the https store URL first; if no activity handles it, falls back
                        // to the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package)));
                    }
                } else if (action_name.equalsIgnoreCase(LAUNCH_APP)) {
                    try {
                        // Returns null for a package with no launchable activity, and starting
                        // null throws; the user is told the app can't be launched.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(app_package);
                        // Any exception here, including the one from a null intent, ends in the
                        // toast below instead of leaving the screen.
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(app_details_activity, "This app can't be launched!", Toast.LENGTH_SHORT).show();
                    }
                } else if (action_name.equalsIgnoreCase(SAVE_TO_SD_CARD)) {
                    try {
                        // An exception while starting the backup is rethrown unchecked; failures
                        // during the copy itself are reported by toasts inside BackupProcess.
                        BackupProcess();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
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

    /**
     * Joins the permission names, each followed by a comma and a newline, the last one included:
     * for {"A", "B"} it returns "A,\nB,\n", and for an empty array it returns the empty string.
     */
    private String getPermissions(String[] required_permissions) {
        String all_permissions = "";
        for (int j = 0; j < required_permissions.length; j++) {
            all_permissions = all_permissions + required_permissions[j] + "," + "\n";
        }

        return all_permissions;
    }

    /**
     * Shows the size of the base APK file only, read from publicSourceDir. File.length gives 0 for
     * a missing file, which Size_Converter shows as "0". Any exception leaves the size view as it
     * was.
     */
    public void QueryPackageSize() {
        try {
            String apkPath = package_info.applicationInfo.publicSourceDir;
            long apkSize = new File(apkPath).length();
            txt_app_size.setText(Size_Converter(apkSize));
        } catch (Exception e) {
        }
    }

    /**
     * Scales bytes by powers of 1024 and keeps at most one decimal. digitGroups is the integer
     * part of the log to base 1024: for 1,500,000 bytes that is 6.176 / 3.010 = 2.05, so 2, and
     * 1,500,000 / 1,048,576 = 1.43 formats as "1.4 MB". Zero or negative input returns "0" with no
     * unit.
     */
    public static String Size_Converter(long bytes) {
        if (bytes <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Builds the backup path under the public Downloads directory from two AppConstants folder
     * names; mkdirs creates the final folder together with any missing parents.
     */
    private void SaveFolder() {
        String apk_dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + AppConstants.APP_FOLDER_NAME + File.separator + AppConstants.APK_BACKUP_FOLDER_NAME;
        apk_dir = new File(apk_dir_path);
        if (!apk_dir.exists()) {
            apk_dir.mkdirs();
        }
    }

    /**
     * The toolbar uses its own title TextView and back icon, so the built-in title and up arrow
     * are both turned off.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        TextView toolbar_txt = findViewById(R.id.toolbar_title);
        toolbar_txt.setText(getResources().getString(R.string.lbl_header_app_details));
        ImageView toolbar_back = findViewById(R.id.toolbar_img_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDetailsActivity.this.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home only arrives from a shown up button, which setUpActionBar turns off;
        // back navigation on this screen goes through the toolbar's own back icon.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the screen comes back
        // to the front.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        // Hands this activity and the ad_layout view to AdNetworkClass.ShowBannerAd.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; BackScreen then also sets the shared
        // is_show_open_ad flag and removes the exit transition.
        super.onBackPressed();
        BackScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A backup already handed over still runs to its end; the worker thread then stops.
        executor.shutdown();
    }


    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Zero for both animation resources means the activity closes with no transition.
        overridePendingTransition(0, 0);
    }
}
