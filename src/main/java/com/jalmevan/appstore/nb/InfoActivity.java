/*
 * Builds a simple info screen. It inflates the layout, raises the shared ad flag and sets up a
 * custom toolbar whose back image acts as the back button. It then fills a text view with the
 * installed version name read from PackageManager.
 */
package com.jalmevan.appstore.nb;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the app's name and version, with a back arrow in the toolbar.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // Raised before anything else runs, and it stays set after this screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        setUpActionBar();

        TextView txt_version = findViewById(R.id.setting_txt_version);
        // The lookup is for this app's own package. If NameNotFoundException is thrown, the text
        // view just keeps whatever text the layout gave it.
        try {
            txt_version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        // This must run first; otherwise getSupportActionBar below returns null.
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        // The toolbar title reuses the settings label string.
        toolbarTitle.setText(getResources().getString(R.string.lbl_setting));
        ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        // The framework title and up arrow are turned off because the layout's own title TextView
        // and back image take their place.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }
}
