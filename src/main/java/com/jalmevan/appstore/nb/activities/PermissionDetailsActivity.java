/*
 * Shows one app's icon, name and package, plus its requested permissions in a RecyclerView, each
 * paired with a group and usage text from PermissionMapper. The package comes from the
 * "packageName" intent extra. loadAppPermissions reads it through PackageManager and refills
 * array_permissions, the list handed to the adapter in SetView, in place. A missing package, or an
 * app that requests nothing, shows the no-data text instead of the list. Back navigation goes
 * through an interstitial ad manager whose success callback finishes the screen.
 */
package com.jalmevan.appstore.nb.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.adapters.PermissionDetailsAdapter;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;
import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;
import com.jalmevan.appstore.nb.classes.PermissionDetailData;
import com.jalmevan.appstore.nb.classes.PermissionMapper;

import java.util.ArrayList;

public class PermissionDetailsActivity extends AppCompatActivity {

    private ImageView img_app_icon;
    private TextView txt_app_name,txt_package_name,txt_no_data;
    private RecyclerView rv_permissions;

    private PermissionDetailsAdapter adapter_permissions;
    /**
     * Shared with adapter_permissions and only cleared and refilled in place, never replaced, so a
     * single notify shows the new rows.
     */
    private ArrayList<PermissionDetailData> array_permissions=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_permission_details);
        setUpActionBar();
        // Created before any back press so that onBackPressed can route through it.
        LoadInterstitialAd();

        img_app_icon = findViewById(R.id.permission_details_img_app_icon);
        txt_app_name = findViewById(R.id.permission_details_txt_app_name);
        txt_package_name = findViewById(R.id.permission_details_txt_package_name);
        rv_permissions = findViewById(R.id.permission_details_rv_permissions);
        txt_no_data = findViewById(R.id.permission_details_txt_no_data);

        rv_permissions.setLayoutManager(new LinearLayoutManager(this));
        adapter_permissions=new PermissionDetailsAdapter(this,array_permissions);
        rv_permissions.setAdapter(adapter_permissions);

        //set selected
        txt_app_name.setSelected(true);
        txt_package_name.setSelected(true);

        // Without this extra nothing is loaded, and the header and list keep their layout
        // defaults.
        String package_name = getIntent().getStringExtra("packageName");
        if (package_name!=null){
            loadAppPermissions(package_name);
        }
    }

    private void loadAppPermissions(String package_name) {
        try {
            PackageManager pm = getPackageManager();
            // GET_PERMISSIONS fills requestedPermissions. It is null when the app requests none,
            // and the check below treats that like an empty array.
            PackageInfo packageInfo =pm.getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            // Flags of 0 are enough to get the label and icon.
            ApplicationInfo appInfo= pm.getApplicationInfo( package_name, 0);
            Drawable icon = pm.getApplicationIcon(appInfo);
            String name =pm.getApplicationLabel(appInfo).toString();

            img_app_icon.setImageDrawable(icon);
            txt_app_name.setText(name);
            txt_package_name.setText(package_name);

        if (permissions != null && permissions.length > 0) {
            array_permissions.clear();
            // Each requested permission becomes one row, in the order PackageManager returns them;
            // for example, three requested permissions give three rows.
            for (String permission : permissions) {
                String group = PermissionMapper.getGroup(permission);
                String usage = PermissionMapper.getUsage(permission);
                PermissionDetailData permissionData = new PermissionDetailData(group, permission, usage);
                array_permissions.add(permissionData);
            }
            adapter_permissions.notifyDataSetChanged();

            rv_permissions.setVisibility(View.VISIBLE);
            txt_no_data.setVisibility(View.GONE);

        } else {
            rv_permissions.setVisibility(View.GONE);
            txt_no_data.setVisibility(View.VISIBLE);
        }
        } catch (Exception e) {
            // Any failure, such as NameNotFoundException for a package that is not installed,
            // hides the list and shows the no-data text. The header fields may already be filled
            // if the failure came after them.
            e.printStackTrace();
            rv_permissions.setVisibility(View.GONE);
            txt_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title and back arrow are views in the layout, so the action bar's own title and up
     * button are switched off.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.app_toolbar);
        TextView toolbar_txt_title = findViewById(R.id.toolbar_title);
        toolbar_txt_title.setText(getResources().getString(R.string.lbl_header_all_permissions));
        ImageView toolbar_img_back=findViewById(R.id.toolbar_img_back);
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
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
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
        interstitialAdManager = new MyInterstitialAdsManager(PermissionDetailsActivity.this) {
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
            interstitialAdManager.ShowInterstitialAd(PermissionDetailsActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Turns the app-open ad flag back on before finishing, with no exit animation.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

}
