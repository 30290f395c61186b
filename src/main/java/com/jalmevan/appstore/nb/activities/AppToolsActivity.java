/*
 * Shows a tools screen whose rows start PermissionMonitorActivity, PrivacyScannerActivity or
 * AutoStartAppsActivity. onCreate builds the layout, creates an interstitial ad manager and wires
 * the toolbar and row clicks. onResume shows a rectangle banner ad. The toolbar back icon, the
 * home item and the system back key all go through onBackPressed. With an ad manager it asks for
 * the interstitial, and otherwise it leaves through BackScreen. Setup and BackScreen both set the
 * shared EUGeneralHelper.is_show_open_ad flag to true.
 */
package com.jalmevan.appstore.nb.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;

/**
 * Hub screen whose three rows each open one tool activity.
 */
public class AppToolsActivity extends AppCompatActivity {
    public Activity app_tools_activity;
    RelativeLayout rel_apps_with_permission,rel_privacy_scanner,rel_startup_manager;
    /**
     * Created in LoadInterstitialAd during SetView, so it is set once onCreate has run;
     * onBackPressed still checks it for null before use.
     */
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_app_tools);
        app_tools_activity = this;
        // The shared open-ad flag is set to true on entry here and again on exit in BackScreen.
        EUGeneralHelper.is_show_open_ad = true;
        // Built once per onCreate, so a later back press takes the interstitial path rather than
        // the direct BackScreen path.
        LoadInterstitialAd();
        setUpActionBar();
        rel_apps_with_permission = findViewById(R.id.tools_rel_apps_with_permission);
        rel_privacy_scanner = findViewById(R.id.tools_rel_privacy_scanner);
        rel_startup_manager = findViewById(R.id.tools_rel_app_startup_manager);
        rel_apps_with_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionMonitorScreen();
            }
        });
        rel_privacy_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyScannerScreen();
            }
        });
        rel_startup_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoStartAppsScreen();
            }
        });
    }

    private void PermissionMonitorScreen() {
        startActivity(new Intent(this, PermissionMonitorActivity.class));
    }
    private void PrivacyScannerScreen() {
        startActivity(new Intent(this, PrivacyScannerActivity.class));
    }

    private void AutoStartAppsScreen() {
        startActivity(new Intent(this, AutoStartAppsActivity.class));
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        final TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The title goes into the custom toolbar_title view; the built-in action bar title is
        // switched off below so only this text shows.
        toolbarTitle.setText(getResources().getString(R.string.lbl_header_app_tools));
        final ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // The up arrow is off because img_back already routes back presses through onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is sent through onBackPressed so it takes the same ad path as the
        // system back key, and true marks it as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the screen returns, not
        // only on first display.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerRectangleAd();
    }

    private void LoadBannerRectangleAd() {
        // The banner is placed into the ad_layout view of activity_app_tools.
        AdNetworkClass.ShowBannerRectangleAd(AppToolsActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // When the interstitial reports success, the activity leaves through BackScreen; the
        // failure callback does nothing here.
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
        // Showing the interstitial is requested only when a manager exists; otherwise BackScreen
        // finishes at once. In both cases super.onBackPressed runs afterwards and the zero
        // transition removes the closing animation.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // finish() together with overridePendingTransition(0, 0) closes the screen without an
        // animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
