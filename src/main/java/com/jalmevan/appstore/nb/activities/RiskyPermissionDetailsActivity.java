/*
 * Shows one app's icon, name and package, plus the dangerous permissions it requests, for the
 * package named in the "packageName" intent extra. SetView sets up the toolbar and the
 * interstitial manager and attaches a PermissionDetailsAdapter to the still-empty permissionList.
 * It then calls loadAppPermissions, which fills that list in place and calls notifyDataSetChanged.
 * Category and usage text for each row come from PermissionMapper, while PermissionMapping decides
 * which permissions are kept. Back navigation tries to show an interstitial ad, whose success
 * callback finishes the screen, and a banner ad is requested on each resume.
 */
package com.jalmevan.appstore.nb.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.jalmevan.appstore.nb.utils.PermissionMapping;

import java.util.ArrayList;

public class RiskyPermissionDetailsActivity extends AppCompatActivity {

    private ImageView img_app_icon;
    private TextView txt_app_name, txt_package_name, txt_no_data;
    TextView txt_header;
    /**
     * Created in SetView before any view lookup. onBackPressed checks it for null to choose
     * between the ad path and BackScreen.
     */
    MyInterstitialAdsManager interstitialAdManager;

    private RecyclerView rv_permissions;
    private PermissionDetailsAdapter adapter_permissions;
    /**
     * Handed to the adapter while still empty and later filled in place. The refresh then relies
     * on notifyDataSetChanged rather than on building a new adapter.
     */
    private ArrayList<PermissionDetailData> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_permission_details);
        setUpActionBar();
        // Loaded early so that the interstitial manager exists by the time back is pressed.
        LoadInterstitialAd();
        img_app_icon = findViewById(R.id.permission_details_img_app_icon);
        txt_app_name = findViewById(R.id.permission_details_txt_app_name);
        txt_package_name = findViewById(R.id.permission_details_txt_package_name);
        rv_permissions = findViewById(R.id.permission_details_rv_permissions);
        txt_no_data = findViewById(R.id.permission_details_txt_no_data);
        txt_header = findViewById(R.id.permission_details_txt_header);

        // Overrides the layout's header with the special-permissions label.
        txt_header.setText(getResources().getString(R.string.lbl_special_permissions));
        
        rv_permissions.setLayoutManager(new LinearLayoutManager(this));
        adapter_permissions = new PermissionDetailsAdapter(this, permissionList);
        rv_permissions.setAdapter(adapter_permissions);

        // A TextView needs the selected state to run marquee scrolling when its layout asks for
        // it, so long names and package names can scroll.
        txt_app_name.setSelected(true);
        txt_package_name.setSelected(true);

        String strPackageName = getIntent().getStringExtra("packageName");
        // With no extra, loadAppPermissions is skipped and the icon, texts and list stay as the
        // layout defines them.
        if (strPackageName != null) {
            loadAppPermissions(strPackageName);
        }
    }

    private void loadAppPermissions(String packageName) {
        try {
            PackageManager pm = getPackageManager();
            // Throws NameNotFoundException if the package was uninstalled after it was listed; the
            // catch below then shows only the no-data text.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            // A second lookup with no flags supplies the ApplicationInfo used for the icon and
            // label.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            Drawable appIcon = pm.getApplicationIcon(applicationInfo);
            String appName = pm.getApplicationLabel(applicationInfo).toString();

            img_app_icon.setImageDrawable(appIcon);
            txt_app_name.setText(appName);
            txt_package_name.setText(packageName);

            // The no-data text appears when the app requests no dangerous permission or the lookup
            // fails.
            if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                // Cleared before refilling, so a repeated call does not append to earlier rows.
                permissionList.clear();
                
                for (String permission : packageInfo.requestedPermissions) {
                    // Group and usage are looked up for every requested permission, before the
                    // dangerous check filters it.
                    String category = PermissionMapper.getGroup(permission);
                    String usage = PermissionMapper.getUsage(permission);
                    
                    // Only show dangerous permissions
                    if (PermissionMapping.isDangerousPermission(permission)) {
                        // Example: if an app requests four permissions and isDangerousPermission
                        // accepts two, two rows are added, the list becomes visible and the
                        // no-data text is hidden.
                        PermissionDetailData detailData = new PermissionDetailData(category, permission, usage);
                        permissionList.add(detailData);
                    }
                }
                
                adapter_permissions.notifyDataSetChanged();
                rv_permissions.setVisibility(permissionList.isEmpty() ? View.GONE : View.VISIBLE);
                txt_no_data.setVisibility(permissionList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                rv_permissions.setVisibility(View.GONE);
                txt_no_data.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            rv_permissions.setVisibility(View.GONE);
            txt_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title from lbl_header_all_permissions in the custom toolbar text view. The built-in
     * title and up arrow are switched off in favour of img_back.
     */
    private void setUpActionBar() {
        Toolbar my_toolbar = findViewById(R.id.app_toolbar);

        TextView txt_title = findViewById(R.id.toolbar_title);
        txt_title.setText(getResources().getString(R.string.lbl_header_all_permissions));

        ImageView img_back = findViewById(R.id.toolbar_img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setSupportActionBar(my_toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(RiskyPermissionDetailsActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // onSuccessInterstitialAd calls BackScreen, which finishes this activity; the failure
        // callback does nothing.
        interstitialAdManager = new MyInterstitialAdsManager(RiskyPermissionDetailsActivity.this) {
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
        // Whichever branch runs, super.onBackPressed follows, and the exit animation is suppressed
        // with zero transition resources.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Resets the shared EUGeneralHelper flag, finishes the activity and cancels its exit
     * animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
