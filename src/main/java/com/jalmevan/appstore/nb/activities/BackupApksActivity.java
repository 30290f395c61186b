/*
 * Lists backed-up APK files and lets the user reinstall, share or delete them, either one at a
 * time from a row's popup menu or in bulk through the list's multi-choice action mode. onResume
 * calls refreshList, which reloads the files from Utils, rebuilds the adapter and switches the
 * empty-state text. Both paths pass a list of RestoreModel items to ConformDeleteSelectedDialog.
 * The shared is_delete flag, which must be set before that call, decides whether confirming
 * deletes the files and reloads the list, or launches one install prompt per file. Back navigation
 * goes through an interstitial ad manager whose success callback finishes the screen.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.adapters.BackupAPKSAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;
import com.jalmevan.appstore.nb.classes.RestoreModel;
import com.jalmevan.appstore.nb.classes.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupApksActivity extends AppCompatActivity {

    /**
     * Holds this activity instance; it is set in SetView.
     */
    public Activity backup_apks_activity;

    Toolbar toolbar;

    /**
     * Row chosen from the latest popup menu. ShareProcess reads its file, and selected_apk wraps
     * it as a one-item list for restore and delete.
     */
    RestoreModel restoreData;
    List<RestoreModel> selected_apk;
    RelativeLayout rel_take_backup;
    TextView lbl_header;

    private ListView apps_list_view;
    private TextView txt_no_data;

    /**
     * Replaced by refreshList on every resume and after a delete, in the reverse of the order
     * Utils.LoadBackupAPK returns.
     */
    private List<RestoreModel> array_apks = new ArrayList<>();
    public BackupAPKSAdapter adapter_apks;

    /**
     * Whether the last ToggleCheckAll checked every row. It is reset when the action mode ends, so
     * the next toggle checks all again.
     */
    private boolean mode_check_all = false;
    /**
     * Chooses between the delete (true) and restore (false) texts and actions in the confirmation
     * dialog; each caller sets it just before opening the dialog.
     */
    boolean is_delete = false;

    private ActionMode act_mode = null;
    /**
     * Drives bulk selection: checking a row starts the action mode, each check change is copied
     * into the adapter's own selection, and the mode's menu acts on adapter_apks.getSelected().
     */
    private AbsListView.MultiChoiceModeListener multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The title shows the list's checked count, so checking a third row gives "3
            // selected".
            mode.setTitle(apps_list_view.getCheckedItemCount() + " selected");
            // Keeps the adapter's selection in step with the list's checks, since restore and
            // delete read the selection from the adapter.
            adapter_apks.setSelected(position, checked);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_check_all) {
                ToggleCheckAll();
                return true;
            } else if (item.getItemId() == R.id.action_restore) {
                is_delete = false;
                ConformDeleteSelectedDialog(adapter_apks.getSelected());
                return true;
            } else if (item.getItemId() == R.id.action_delete) {
                is_delete = true;
                ConformDeleteSelectedDialog(adapter_apks.getSelected());
                return true;
            }else if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.restore_context_menu, menu);
            // This title is replaced by the count title as soon as any row's checked state
            // changes.
            mode.setTitle(apps_list_view.getCheckedItemCount() + " conversation selected");
            act_mode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            toolbar.setVisibility(View.VISIBLE);
            // The list clears its checks when the mode ends, so the next selection starts empty.
            adapter_apks.resetSelected();
            mode_check_all = false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed, so nothing is re-prepared.
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_backup_apks);
        backup_apks_activity = BackupApksActivity.this;
        EUGeneralHelper.is_show_open_ad = true;

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The manager must exist before any back press so that onBackPressed can route through it.
        LoadInterstitialAd();

        setUpActionBar();
        rel_take_backup = findViewById(R.id.backup_apps_rel_select_app);
        lbl_header = findViewById(R.id.backup_apps_lbl_header);
        apps_list_view = findViewById(R.id.backup_apps_listView);
        txt_no_data = findViewById(R.id.backup_apps_txt_no_data);
        txt_no_data.setVisibility(View.GONE);

        rel_take_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllAppsScreen();
            }
        });
    }

    /**
     * Called from onResume and after a confirmed delete, so files added by the backup screen or
     * removed here show up. A new adapter replaces the old one each time, which drops any
     * selection it held.
     */
    public void refreshList() {
        array_apks = Utils.LoadBackupAPK(BackupApksActivity.this);
        Collections.reverse(array_apks);
        adapter_apks = new BackupAPKSAdapter(BackupApksActivity.this, array_apks) {
            @Override
            public void onRestoreListClickItem(int pos, View view) {
                // Only the row's menu icon opens the popup, and the click also fixes which item
                // the popup's actions apply to.
                if (view.getId() == R.id.row_restore_img_menu) {
                    restoreData = adapter_apks.getItem(pos);
                    selected_apk = new ArrayList<>();
                    selected_apk.add(restoreData);
                    ShowPopUpMenu(view);
                }
            }
        };

        // Long-pressing a row starts the multi-choice action mode handled by
        // multiChoiceModeListener.
        apps_list_view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        apps_list_view.setMultiChoiceModeListener(multiChoiceModeListener);
        apps_list_view.setAdapter(adapter_apks);
        // With no backups, the no-data text is shown and the header hidden; otherwise it is the
        // reverse.
        if (array_apks.size() == 0) {
            txt_no_data.setVisibility(View.VISIBLE);
            lbl_header.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.GONE);
            lbl_header.setVisibility(View.VISIBLE);
        }
    }

    //Show PopUpMenu
    private void ShowPopUpMenu(View anchorView) {
        // The items act on restoreData and selected_apk, which the row click sets just before this
        // call.
        PopupMenu popup = new PopupMenu(this, anchorView);
        popup.inflate(R.menu.backup_apps_popup_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_item_restore) {
                    RestoreProcess();
                    return true;
                } else if (item.getItemId() == R.id.popup_item_share) {
                    ShareProcess();
                    return true;
                } else if (item.getItemId() == R.id.popup_item_delete) {
                    DeleteProcess();
                    return true;
                }
                return false;
            }
        });
        popup.show(); //showing popup menu
    }

    private void RestoreProcess() {
        is_delete = false;
        ConformDeleteSelectedDialog(selected_apk);
    }

    private void ShareProcess() {
        File selected_file = restoreData.getFile();

        // The file is shared as a content URI from the app's FileProvider, whose authority is the
        // package name plus ".file_provider".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.lbl_share));
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(BackupApksActivity.this,
                        getApplicationContext().getPackageName() + ".file_provider",
                        selected_file));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser asks the user to pick the target app each time.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void DeleteProcess() {
        is_delete = true;
        ConformDeleteSelectedDialog(selected_apk);
    }

    /**
     * Setting each row's checked state fires onItemCheckedStateChanged per changed row, and the
     * adapter is then synced in one call. For example, with 5 rows all become checked and the
     * title reads "5 selected".
     */
    private void ToggleCheckAll() {
        mode_check_all = !mode_check_all;
        for (int i = 0; i < adapter_apks.getCount(); i++) {
            apps_list_view.setItemChecked(i, mode_check_all);
        }

        if (mode_check_all) {
            adapter_apks.selectAll();
        } else {
            adapter_apks.resetSelected();
        }
    }

    /**
     * Opens one install prompt per file, each an ACTION_VIEW intent with the APK MIME type. A
     * missing handler for one file is logged and the loop goes on to the next.
     */
    private void RestoreApkFiles(List<RestoreModel> selected_apk) {
        for (RestoreModel model : selected_apk) {
            try {
                Uri apkUri = FileProvider.getUriForFile(BackupApksActivity.this,
                        getApplicationContext().getPackageName() + ".file_provider",
                        model.getFile());
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                // Opens each prompt as its own document task.
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Lets the receiving installer read the content URI, which it could not open
                // without this grant.
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(promptInstall);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the confirmation dialog from the dialog_rate layout. The yes listener keeps the list
     * passed in, so confirming acts on exactly those items, whether one popup row or the action
     * mode's selection.
     */
    private void ConformDeleteSelectedDialog(List<RestoreModel> selected_apk) {
        Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        //creating custom dialog
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String header;
        String message;
        // The header, message and yes-button text follow is_delete; the no button reads Cancel in
        // both cases.
        if (is_delete) {
            header = this.getResources().getString(R.string.lbl_delete_apk_header);
            message = this.getResources().getString(R.string.lbl_delete_apk_message);
            btn_yes.setText(this.getResources().getString(R.string.lbl_delete));
            btn_no.setText(this.getResources().getString(R.string.lbl_cancel));
        } else {
            header = this.getResources().getString(R.string.lbl_restore_apk_header);
            message = this.getResources().getString(R.string.lbl_restore_apk_message);
            btn_yes.setText(this.getResources().getString(R.string.lbl_restore));
            btn_no.setText(this.getResources().getString(R.string.lbl_cancel));
        }

        txt_header.setText(header);
        txt_message.setText(message);


        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting reloads the list so removed files disappear; restoring leaves the list
                // as it is.
                if (is_delete) {
                    deleteApkFiles(selected_apk);
                    refreshList();
                } else {
                    RestoreApkFiles(selected_apk);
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

    /**
     * Files that are already gone are skipped, and the result of delete is not checked.
     */
    private void deleteApkFiles(List<RestoreModel> selected_apk) {
        for (RestoreModel model : selected_apk) {
            if (model.getFile().exists()) {
                model.getFile().delete();
            }
        }
    }

    /**
     * The title and back arrow are views in the layout, so the action bar's own title and up
     * button are turned off and the back image calls onBackPressed.
     */
    private void setUpActionBar() {
        toolbar = findViewById(R.id.app_toolbar);
        TextView toolbar_txt_title = findViewById(R.id.toolbar_title);
        toolbar_txt_title.setText(getResources().getString(R.string.lbl_header_backup_apps));
        ImageView toolbar_img_back = findViewById(R.id.toolbar_img_back);
        toolbar_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up backups made in AppBackupActivity, which AllAppsScreen
        // opens.
        refreshList();
        // The banner is requested again on each resume.
        AdMobConsent();
    }

    //:::::::::::::::::::::::::::::::  Banner Ad  :::::::::::::::::::::::::::::::::
    private void AdMobConsent() {
        LoadBannerAd();
    }


    private void LoadBannerAd() {
        RelativeLayout ad_layout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, ad_layout);
    }

    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Interstitial success finishes the screen through BackScreen; failure does nothing here.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(BackupApksActivity.this) {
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
        // With a manager present the ad is asked to show, and its success callback calls
        // BackScreen; without one, BackScreen runs directly.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(BackupApksActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Turns the app-open ad flag back on before leaving, and zero animations make the exit
        // instant.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    private void AllAppsScreen() {
        // Opens the screen that makes new backups; onResume reloads this list when the user
        // returns.
        startActivity(new Intent(this, AppBackupActivity.class));
    }
}
