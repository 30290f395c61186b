/*
 * Lists the user-installed apps on the device and copies the APK of a chosen app into a backup
 * folder under the public Downloads directory. onResume calls RefreshTask, which scans packages on
 * a single background thread, sorts them, passes them through Utils.CheckBackupApkExist and then
 * builds a fresh adapter on the main thread. Tapping a row's backup icon fills selected_apps,
 * ConformBackupDialog asks for confirmation, and BackupProcess copies the files on the same
 * executor while posting progress back through uiHandler. Because the executor has one thread,
 * scans and copies run one after another in the order they were submitted. A modal multi-choice
 * mode and a toolbar search view also act on the current adapter.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.adapters.BackupListAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.classes.BackupModel;
import com.jalmevan.appstore.nb.classes.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppBackupActivity extends AppCompatActivity {

    public Activity app_backup_activity;
    private PackageManager package_manager;
    TextView  txt_toolbar_title;
    private SearchView mToolbarSearchView;
    LottieAnimationView lottie_anim_view;
    /**
     * Null until the first scan posts its result, and replaced by a new instance after every
     * refresh.
     */
    public BackupListAdapter bAdapter;
    /**
     * Written by a row tap and read by the confirm dialog's yes button, so it always holds the
     * apps chosen by the most recent tap.
     */
    List<BackupModel> selected_apps;
    ListView apps_listview;
    /**
     * Set once by SaveFolder during SetView, and every backup is written into this directory.
     */
    File apk_dir;

    /**
     * Set in RefreshTask, which is called from onResume and from a dialog button, and cleared only
     * inside runnables posted to the main looper, so it is only touched on the main thread.
     */
    private boolean taskRunning = false;

    /**
     * Having one worker thread means a refresh requested while a backup is copying waits until the
     * copy loop ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Views may only be changed on the main thread, so every result from the executor is posted
     * through this handler.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }


    private void SetView(){
        // The layout is set first because every findViewById below depends on it, and SaveFolder
        // runs here so apk_dir exists before any backup can start.
        setContentView(R.layout.activity_app_backup);
        app_backup_activity = AppBackupActivity.this;
        // The same shared flag is also set to true in BackScreen.
        EUGeneralHelper.is_show_open_ad = true;
        package_manager = this.getApplicationContext().getPackageManager();
        SaveFolder();

        lottie_anim_view = findViewById(R.id.progress_lottie);
        lottie_anim_view.setVisibility(View.GONE);
        apps_listview = findViewById(R.id.listView);
        setUpActionBar();
    }

    /**
     * Shows the progress animation, builds the app list off the main thread and installs it as a
     * new adapter. When show_toast_message is true, a snackbar confirms the refresh; onResume and
     * the backup end dialog both pass false.
     */
    public void RefreshTask(boolean show_toast_message) {

        // A second call during a scan is rejected, and the running scan's result still replaces
        // the adapter.
        if (taskRunning) {
            Toast.makeText(AppBackupActivity. this, "Task still running!", Toast.LENGTH_SHORT).show();
            return;
        }

        taskRunning = true;
        showProgressBar();

        executor.execute(() -> {

            List<BackupModel> backup_app_model_list = new ArrayList<>();

            try {
                // Passing 0 asks for no optional package details; only the label, icon, version
                // and source path are read below.
                List<PackageInfo> packages = package_manager.getInstalledPackages(0);

                for (PackageInfo packageInfo : packages) {

                    // Packages whose flags include FLAG_SYSTEM are left out, so only apps with
                    // that bit clear are shown.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        continue;

                    BackupModel backupModel = new BackupModel();
                    // Labels and icons are loaded here on the worker thread so the main thread
                    // does no package-manager work.
                    backupModel.setApp_name(packageInfo.applicationInfo.loadLabel(package_manager).toString());
                    backupModel.setPackageName(packageInfo.packageName);
                    backupModel.setVersion_name(packageInfo.versionName);
                    // getLongVersionCode exists only from API 28; older platforms use the
                    // versionCode field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        backupModel.setVersion_code((int) packageInfo.getLongVersionCode());
                    }else {
                        backupModel.setVersion_code(packageInfo.versionCode);
                    }
                    backupModel.setApp_icon(packageInfo.applicationInfo.loadIcon(package_manager));
                    // publicSourceDir is the installed APK's path, and BackupProcess later copies
                    // that file.
                    backupModel.setFile(new File(packageInfo.applicationInfo.publicSourceDir));
                    backup_app_model_list.add(backupModel);
                }

                // Names are compared in lower case, so "apple", "Banana" and "cherry" stay in that
                // order whatever their capitals.
                Collections.sort(
                        backup_app_model_list,
                        Comparator.comparing(a -> a.getApp_name().toLowerCase())
                );

                // The adapter receives whatever list this call returns, not the sorted list
                // itself.
                List<BackupModel> check_backup_model_list = Utils.CheckBackupApkExist(backup_app_model_list);

                uiHandler.post(() -> {

                    dismissProgressBar();

                    // A new adapter is made on every refresh, so any selection held by the old one
                    // is dropped.
                    bAdapter = new BackupListAdapter(
                            AppBackupActivity.this,
                            check_backup_model_list
                    ) {
                        @Override
                        public void onBackupListClickItem(int position, View itemView) {

                            // Only a tap on the row's backup icon starts a backup. It replaces
                            // selected_apps with just that one app.
                            if (itemView.getId() == R.id.row_backup_img_backup) {

                                selected_apps = new ArrayList<>();
                                selected_apps.add(getItem(position));

                                ConformBackupDialog();
                            }
                        }
                    };

                    // The choice mode and its listener are applied again before the new adapter is
                    // attached.
                    setMultipleChoice();
                    apps_listview.setAdapter(bAdapter);

                    if (show_toast_message) {
                        Snackbar.make(apps_listview, "Refresh finished", Snackbar.LENGTH_SHORT).show();
                    }

                    // The flag is cleared only after the new adapter is in place, so two refreshes
                    // never overlap.
                    taskRunning = false;
                });

            } catch (Exception e) {

                // The failure path also clears the flag; otherwise every later refresh would be
                // refused with the "still running" toast.
                uiHandler.post(() -> {

                    dismissProgressBar();

                    Snackbar.make(apps_listview,
                            "Failed to load applications!",
                            Snackbar.LENGTH_SHORT).show();

                    taskRunning = false;
                });
            }
        });
    }


    /**
     * Reuses the dialog_rate layout with backup texts. Yes starts BackupProcess for selected_apps
     * and then dismisses; No only dismisses.
     */
    private void ConformBackupDialog() {
        Dialog conform_dialog = new Dialog(AppBackupActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_msg = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText(getResources().getString(R.string.lbl_app_backup_header));
        txt_msg.setText(getResources().getString(R.string.lbl_app_backup_message));

        btn_yes.setText(getResources().getString(R.string.lbl_backup));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exceptions thrown while the backup is being started are caught here; the
                // copy itself runs later on the executor and reports its own failures.
                try {
                    BackupProcess(selected_apps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();

    }

    private void SaveFolder() {
        // The path is Downloads, then APP_FOLDER_NAME, then APK_BACKUP_FOLDER_NAME, and mkdirs
        // creates any missing parent folders as well.
        String saveFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + AppConstants.APP_FOLDER_NAME
                + File.separator + AppConstants.APK_BACKUP_FOLDER_NAME;

        apk_dir = new File(saveFolder);
        if (!apk_dir.exists()) {
            apk_dir.mkdirs();
        }
    }

    /**
     * Shows a modal progress dialog, then copies each app's APK in turn on the executor and ends
     * with a summary dialog.
     */
    private void BackupProcess(List<BackupModel> backupModelList) {

        View view = getLayoutInflater()
                .inflate(R.layout.dialog_progress, null);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // The maximum equals the app count; each app, copied or failed, advances the bar by one,
        // so one app gives max 1 and a full bar after it.
        progressBar.setMax(backupModelList.size());

        // The dialog cannot be cancelled, so it stays up until the worker posts its dismissal.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lbl_app_backup_header))
                .setView(view)
                .setCancelable(false)
                .create();

        dialog.show();

        executor.execute(() -> {

            int progress = 0;
            List<String> failed = new ArrayList<>();

            for (BackupModel backupModel : backupModelList) {

                try {

                    String filename = backupModel.getApp_name();
                    String versionName = backupModel.getVersion_name();

                    // Only colons and path separators are removed from the name. For example,
                    // "Notes: Pro" with version "2.1" becomes "Notes Pro_2.1.apk". A null version
                    // name turns into the text "null".
                    if (filename.contains(":") || filename.contains("/"))
                        filename = filename.replaceAll("[:/]", "");

                    // FileOutputStream truncates an existing file of this name, so backing up the
                    // same app and version again replaces the earlier copy.
                    File destFile = new File(apk_dir, filename + "_" + versionName + ".apk");

                    // Try-with-resources closes both streams even when the read or write throws,
                    // and the outer catch then records the app.
                    try (InputStream in = new FileInputStream(backupModel.getFile());
                         OutputStream out = new FileOutputStream(destFile)) {

                        byte[] buffer = new byte[1024];
                        int length;

                        // Copies 1 KB at a time until read returns -1 at end of file.
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                    }

                } catch (Exception e) {
                    // a failed copy is skipped and the next app is backed up; the end dialog
                    // names it
                    failed.add(backupModel.getApp_name());
                }

                progress++;

                // The lambda needs an effectively final copy of the running count.
                int finalProgress = progress;
                uiHandler.post(() ->
                        progressBar.setProgress(finalProgress)
                );
            }

            // Posted after all progress updates on the same looper, so it runs only once every one
            // of them has been applied.
            uiHandler.post(() -> {

                dialog.dismiss();

                // The message always shows the folder path; if two apps named A and B failed, it
                // adds "Not backed up: A, B" on a new line.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.lbl_backup_completed)
                        .setMessage("App Location: " + apk_dir.getAbsolutePath()
                                + (failed.isEmpty() ? "" : "\nNot backed up: " + TextUtils.join(", ", failed)))
                        .setPositiveButton(R.string.lbl_okay, (d, w) -> {

                            // Clears the adapter's selection before the list is rebuilt.
                            bAdapter.resetSelected();
                            bAdapter.notifyDataSetChanged();

                            // Rescans without a snackbar so the list is built again from a new
                            // adapter.
                            RefreshTask(false);

                            runOnUiThread(() -> {

                                // If the search view is expanded, its query is cleared and it is
                                // collapsed.
                                if (mToolbarSearchView != null &&
                                        !mToolbarSearchView.isIconified()) {

                                    mToolbarSearchView.setQuery("", false);
                                    mToolbarSearchView.setIconified(true);
                                    mToolbarSearchView.clearFocus();
                                }
                            });

                        })
                        .show();
            });

        });
    }


    /**
     * Holds the current state of the "check all" toggle, which is reset to false whenever action
     * mode ends.
     */
    private boolean mode_check_all = false;
    private ActionMode act_mode = null;

    /**
     * Flips the toggle and sets every row's checked state to match, which also passes through
     * onItemCheckedStateChanged, then sets the adapter's selection for every row in one step with
     * selectAll or resetSelected.
     */
    private void ToggleCheckAll(){

        mode_check_all = !mode_check_all;

        for (int i = 0; i < bAdapter.getCount(); i++) {
            apps_listview.setItemChecked(i, mode_check_all);
        }

        if (mode_check_all){
            bAdapter.selectAll();
        }else {
            bAdapter.resetSelected();
        }
    }


    private AbsListView.MultiChoiceModeListener multiChoiceModeListener =
            new AbsListView.MultiChoiceModeListener() {
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                    // The title counts the list's checked rows, so three checked rows read "3
                    // selected".
                    mode.setTitle(apps_listview
                            .getCheckedItemCount() + " selected");

                    // Copies each check change into the adapter by row position, keeping the
                    // adapter's selection in step with the list.
                    bAdapter.setSelected(position, checked);
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (item.getItemId() == R.id.action_check_all){
                        ToggleCheckAll();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                    // The context menu holds the check-all action that onActionItemClicked
                    // handles.
                    mode.getMenuInflater()
                            .inflate(R.menu.backup_context_menu, menu);

                    mode.setTitle(apps_listview
                            .getCheckedItemCount()
                            + " conversation selected");

                    act_mode = mode;

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                    // Each row is set to the toggle's current value before the toggle is cleared
                    // below.
                    for (int i = 0; i < bAdapter.getCount(); i++) {
                        apps_listview.setItemChecked(
                                i,
                                mode_check_all);
                    }

                    // Leaving action mode always clears the adapter's selection, whatever the
                    // list's checked state is, and the next "Select all" checks every row again.
                    bAdapter.resetSelected();
                    mode_check_all = false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false reports that the menu was not changed.
                    return false;
                }
            };

    /**
     * Modal multiple choice lets a long-press start the action mode handled by
     * multiChoiceModeListener.
     */
    private void setMultipleChoice(){
        apps_listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        apps_listview.setMultiChoiceModeListener(multiChoiceModeListener);
    }

    private void setUpActionBar() {

        Toolbar bar = findViewById(R.id.app_toolbar);
        txt_toolbar_title = findViewById(R.id.toolbar_title);
        String app_title = getResources().getString(R.string.lbl_header_all_apps);
        txt_toolbar_title.setText(app_title);

        ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the search view is expanded, the back image first collapses it and shows
                // the title again; a second tap leaves the screen.
                if (mToolbarSearchView != null && !mToolbarSearchView.isIconified()) {
                    mToolbarSearchView.onActionViewCollapsed();
                    if (txt_toolbar_title != null) {
                        txt_toolbar_title.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                onBackPressed();
            }
        });

        // The toolbar must be installed before getSupportActionBar returns it.
        setSupportActionBar(bar);

        ActionBar ab = getSupportActionBar();
        // The built-in title is hidden because the toolbar's own TextView shows it.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.apps_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        mToolbarSearchView = (SearchView) searchItem.getActionView();
        // The view is expanded here and collapsed again at the end of this method, so the menu
        // opens with only the search icon showing.
        mToolbarSearchView.setIconified(false);
        mToolbarSearchView.setQueryHint(getString(R.string.hint_search_apps));

        // The inner views are looked up by their AppCompat ids so their text and icon colours can
        // be changed.
        EditText et = mToolbarSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        et.setTextColor(ContextCompat.getColor(this, R.color.tool_bar_title_text_color));
        et.setHintTextColor(ContextCompat.getColor(this, R.color.tool_search_hint_text_color));

        ImageView searchIcon = mToolbarSearchView.findViewById(androidx.appcompat.R.id.search_button);
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.tool_bar_title_text_color));
        ImageView closeIcon = mToolbarSearchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeIcon.setColorFilter(ContextCompat.getColor(this, R.color.tool_bar_title_text_color));

        // setTextCursorDrawable is public only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            et.setTextCursorDrawable(R.drawable.cursor_dark);
        } else {
            // older platforms have no public setter, so the cursor resource is set via reflection
            try {
                Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorField.setAccessible(true);
                cursorField.set(et, R.drawable.cursor_dark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Expanding the search hides the custom title and closing shows it again; onClose returns
        // false so the default close behaviour still runs.
        mToolbarSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txt_toolbar_title != null) {
                    txt_toolbar_title.setVisibility(View.GONE);
                }
            }
        });

        mToolbarSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (txt_toolbar_title != null) {
                    txt_toolbar_title.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        mToolbarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Filters on every keystroke; an exception, such as one raised before the
                    // first adapter exists, is printed and ignored.
                    bAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        // Collapses the view expanded above.
        mToolbarSearchView.onActionViewCollapsed();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Invalidating the menu makes onCreateOptionsMenu run again, which builds a new search
        // view.
        if (item.getItemId() == R.id.action_search) {
            supportInvalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void showProgressBar() {
        // The null check lets this run even when the animation view has not been found.
        if (lottie_anim_view != null)
            lottie_anim_view.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        if (lottie_anim_view != null)
            lottie_anim_view.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground rescans the installed apps and loads the banner ad again.
        RefreshTask(false);
        AdMobConsent();
    }


    private void AdMobConsent() { LoadBannerAd(); }

    private void LoadBannerAd(){
        AdNetworkClass.ShowBannerAd(this,findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Work already handed over still runs to its end; the worker thread then stops.
        executor.shutdown();
    }

    /**
     * Sets the shared flag again, finishes the activity and passes zeros so no transition
     * animation plays.
     */
    private void BackScreen(){
      EUGeneralHelper.is_show_open_ad = true;
      finish();
      overridePendingTransition(0,0);
   }
}
