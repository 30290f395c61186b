/*
 * Lists the apps that AppStartupManager.getAutoStartApps returns and lets the user open the system
 * app-details settings page for one of them. SetView builds the views and starts an AppBgTask. Its
 * background step fills autoStartApps and posts message 0 to data_handler on the main looper. The
 * handler then sets an adapter, or shows the no-data text for an empty list. Tapping a row stores
 * its package in selected_package and opens a confirmation dialog; its continue button launches
 * Settings.ACTION_APPLICATION_DETAILS_SETTINGS for that package. A banner ad is requested on every
 * resume.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.jalmevan.appstore.nb.adapters.AutoStartAppsAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.classes.AppStartupManager;

import java.util.ArrayList;

public class AutoStartAppsActivity extends AppCompatActivity {
    public Activity auto_start_apps_activity;
    /**
     * Set in SetView. Both the adapter and the dialog's continue button start from it.
     */
    Context mContext;
    /**
     * Loading overlay: it starts GONE, is shown by the task's onPreExecute and is hidden by
     * onPostExecute.
     */
    RelativeLayout rel_loading;
    TextView txt_no_data;
    RecyclerView rv_apps;
    /**
     * Created only when the loaded list is non-empty; a new adapter replaces the old one on each
     * message 0.
     */
    AutoStartAppsAdapter adapter_apps;
    /**
     * Package of the last tapped row; the dialog's continue button reads it at click time, not
     * when the dialog is built.
     */
    String selected_package;
    /**
     * Starts empty and is replaced as a whole by the background load; the handler reads it only on
     * message 0, which is sent after that assignment.
     */
    ArrayList<AppStartupManager.StartupAppModel> autoStartApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_autostart_manager);
        auto_start_apps_activity = this;
        mContext = this;
        EUGeneralHelper.is_show_open_ad = true;
        setUpActionBar();
        rel_loading = findViewById(R.id.autostart_apps_rel_loading);
        rel_loading.setVisibility(View.GONE);
        txt_no_data = findViewById(R.id.autostart_apps_txt_no_data);
        txt_no_data.setVisibility(View.GONE);
        rv_apps = findViewById(R.id.autostart_apps_rv_apps);
        // Tells RecyclerView that item changes do not change its own size, so it can skip
        // re-measuring its bounds.
        rv_apps.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(AutoStartAppsActivity.this);
        rv_apps.setLayoutManager(mLayoutManager);
        // Called last so the views and layout manager exist before any result arrives.
        GetAutoStartAppsTask();
    }

    private void GetAutoStartAppsTask() {
        new AppBgTask(AutoStartAppsActivity.this) {
            @Override
            public void onPreExecute() {
                showProgressBar();
            }

            @Override
            public void doInBackground() {
                // If the lookup throws, the exception is only printed and no message is sent, so
                // neither the list nor the no-data text appears.
                try {
                    AppStartupManager appStartupManager = new AppStartupManager(AutoStartAppsActivity.this);
                    autoStartApps = appStartupManager.getAutoStartApps();
                    // Posting to data_handler moves the view updates onto the main thread; views
                    // are not touched from the background step.
                    data_handler.sendMessage(data_handler.obtainMessage(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                dismissProgressBar();
            }
        }.execute();
    }

    // 0: apps loaded, fill the list; 99: hide the loading view
    private Handler data_handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The Handler is bound to the main looper, so this runs on the UI thread; codes other
            // than 0 and 99 fall through the switch and are ignored.
            switch (msg.what) {
                case 0:
                    try {
                        // With zero apps returned, rv_apps gets no adapter and txt_no_data becomes
                        // visible instead.
                        if (autoStartApps.size() > 0) {
                            txt_no_data.setVisibility(View.GONE);
                            adapter_apps = new AutoStartAppsAdapter(mContext, autoStartApps) {
                                @Override
                                public void onAutoStartAppsAdapterClickItem(int position, View view) {
                                    // Only clicks reported for the row's main layout open the
                                    // dialog; other views passed to the callback are ignored.
                                    if (view.getId() == R.id.row_autostart_rel_main) {
                                        // position indexes autoStartApps, the same list given to
                                        // the adapter.
                                        selected_package = autoStartApps.get(position).packageName;
                                        ConformDialog();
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
                case 99:
                    dismissProgressBar();
                    break;
            }
        }
    };

    private void ConformDialog() {
        final Dialog conform_dialog = new Dialog(AutoStartAppsActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        final Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        final String lbl_header = getResources().getString(R.string.lbl_app_details_header);
        final String lbl_message = getResources().getString(R.string.lbl_app_details_message);
        txt_header.setText(lbl_header);
        txt_message.setText(lbl_message);
        // The dialog layout's buttons are relabelled here as continue and cancel.
        btn_yes.setText(getResources().getString(R.string.lbl_continue));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // For a selected_package of "com.example.app" the data Uri is
                // "package:com.example.app", which picks that app's details page.
                intent.setData(Uri.parse("package:" + selected_package));
                // mContext is this activity, set in SetView.
                mContext.startActivity(intent);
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

    private void showProgressBar() {
        // The null check makes this a no-op if it runs before SetView has found rel_loading.
        if (rel_loading != null) {
            rel_loading.setVisibility(View.VISIBLE);
        }
    }

    private void dismissProgressBar() {
        if (rel_loading != null) {
            rel_loading.setVisibility(View.GONE);
        }
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        final TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.lbl_header_auto_start_apps));
        final ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Called after the custom title and back icon are set up; the built-in title and up arrow
        // are then switched off.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, but without an early return the result still comes from
        // super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the standard banner is requested again each time the screen
        // returns.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(AutoStartAppsActivity.this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        // The system back handling runs first, then BackScreen sets the shared flag to true, calls
        // finish and removes the closing animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
