/*
 * Main launcher screen: it sends taps on three cards to the app-scan, backup-list and network-info
 * screens and sells a one-time purchase that removes ads. The two storage cards first record their
 * target in activityName and then check permission. If permission is missing,
 * onRequestPermissionsResult later reads that same field to finish the navigation. Purchases flow
 * from the confirm dialog to InAppPurchase, then launchBillingFlow, onPurchasesUpdated and
 * handlePurchase. Success stores the REMOVE_ADS flag and hides the ad views. Every onResume
 * re-evaluates whether the ad-free icon is shown.
 */
package com.jalmevan.appstore.nb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import apkfuck.alertdialog.IOSdialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.appstore.nb.activities.AllApplicationsActivity;
import com.jalmevan.appstore.nb.activities.BackupApksActivity;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;

import java.io.File;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Registered as the BillingClient's purchase listener in InAppBillingSetup, so every billing flow
 * result arrives in onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Built during field initialization, before onCreate runs, with this activity as its argument.
     */
    PermissionClass mPermissionClass = new PermissionClass(this);

    CardView scan_apps_card, backups_card, network_info_card;
    ImageView img_ad_free,img_info;

    /**
     * Holds the most recently created instance; onBackPressed passes it to
     * EUGeneralClass.ExitDialog.
     */
    public static Activity start_activity;
    Animation push_animation;

    private BillingClient mBillingClient;

    /**
     * Starts empty and is overwritten on every card tap. Until a storage card is tapped,
     * NextProcessScreen matches neither key and opens nothing.
     */
    String activityName="";
    String SCAN_APPS ="scan_apps";
    String BACKUP_LIST ="backup_list";

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Assigned before any listener or dialog can use it.
        start_activity = StartActivity.this;

        // MyExitView is initialized here because onBackPressed may call MyExitView.OpenExitScreen
        // later.
        MyExitView.init(StartActivity.this);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // Initialize Google In-App Purchase
        InAppBillingSetup();

        scan_apps_card = findViewById(R.id.scan_apps_card);
        backups_card = findViewById(R.id.backups_card);
        network_info_card = findViewById(R.id.info_network);

        scan_apps_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is stored before the permission check so that
                // onRequestPermissionsResult can still resume the same navigation if the request
                // is shown.
                activityName = SCAN_APPS;
                if(PermissionClass.HasPermission()){
                    NextProcessScreen();
                }else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        backups_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the scan card, with a different stored key.
                activityName = BACKUP_LIST;
                if(PermissionClass.HasPermission()){
                    NextProcessScreen();
                }else {
                    PermissionClass.RequestPermissions();
                }
            }
        });

        // Network info opens directly, with no permission check or folder creation.
        network_info_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkInfoScreen();
            }
        });

        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info_activity = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(info_activity);
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                ConformPurchaseDialog();
            }
        });

    }

    /**
     * Called from the billing callbacks when ads have been paid for. It hides the ad container
     * through AdNetworkClass and looks up the ad-free icon again before hiding it.
     */
    private void HideViews(){
        RelativeLayout adContainerView = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(adContainerView);
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    /**
     * Pending purchases are enabled for one-time products, and this activity is the update
     * listener. startConnection is asynchronous, so both setup callbacks are left empty, and
     * queryPurchases is issued right after it to record any earlier ad-free purchase.
     */
    private void InAppBillingSetup(){
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(StartActivity.this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {}
            @Override
            public void onBillingServiceDisconnected () {}
        });
        // Query for existing purchases
        queryPurchases();
    }

    /**
     * Asks for details of the single product REMOVE_ADS_PRODUCT_ID as a one-time (INAPP) item.
     * When the details arrive it launches the purchase sheet. The purchase outcome is not returned
     * here; it comes through onPurchasesUpdated.
     */
    private void InAppPurchase(){
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse (BillingResult billingResult, QueryProductDetailsResult result) {
                List<ProductDetails> list = result.getProductDetailsList();
                // Only an entry whose ID equals REMOVE_ADS_PRODUCT_ID starts a flow. If the list
                // is empty, the tap ends silently.
                for (ProductDetails productDetails : list) {
                    String productUSerId = productDetails.getProductId();
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(productUSerId)) {
                        ImmutableList productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

// Launch the billing flow
                        BillingResult billingResult2 = mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);
                        int responseCode = billingResult2.getResponseCode();
                    }
                }
            }
        });
    }

    /**
     * The icon is visible in one case only: online, IsGooglePlayUser true, and IsAdPurchased
     * false. For example, an online Play user who has not bought gets VISIBLE, and an offline user
     * gets GONE whatever their purchase state.
     */
    private void ShowHideAdFreeIcon(){
        if(EUGeneralClass.isOnline(StartActivity.this)){
            boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
            if(is_google_play_user){
                boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();
                if(!is_ad_purchased){
                    img_ad_free.setVisibility(View.VISIBLE);
                }else{
                    img_ad_free.setVisibility(View.GONE);
                }
            }else{
                img_ad_free.setVisibility(View.GONE);
            }
        }else{
            img_ad_free.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the path as the public Downloads directory plus the separator plus APP_FOLDER_NAME.
     * mkdirs also creates missing parents, and nothing is done when the folder already exists.
     */
    private void CreateFolder(){
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        File myDir = new File(root+ File.separator+AppConstants.APP_FOLDER_NAME);
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
    }

    /**
     * Reached from a card tap when permission is already held, or from the permission result. The
     * folder is created first so that both target screens find it in place.
     */
    private void NextProcessScreen(){
        CreateFolder();
        // Comparison ignores case; an empty activityName falls through both branches.
        if(activityName.equalsIgnoreCase(SCAN_APPS)){
            ScanAllAppsScreen();
        }else if(activityName.equalsIgnoreCase(BACKUP_LIST)){
            BackUpListScreen();
        }
    }

    private void ScanAllAppsScreen(){
        startActivity(new Intent(StartActivity.this, AllApplicationsActivity.class));
    }

    private void BackUpListScreen(){
        startActivity(new Intent(StartActivity.this, BackupApksActivity.class));
    }

    private void NetworkInfoScreen(){
        startActivity(new Intent(StartActivity.this, NetworkInfoActivity.class));
    }

    /**
     * Runs on every onResume. It sets the shared is_ad_closed flag before refreshing the ad-free
     * icon, so returning to this screen picks up a purchase made elsewhere.
     */
    private void AdMobConsent(){
        EUGeneralHelper.is_ad_closed = true;
        // Show Ad Free Icon
        ShowHideAdFreeIcon();

        LoadBannerRectangleAd();
    }

    private void LoadBannerRectangleAd(){
    }

    /**
     * Reuses the dialog_rate layout and overwrites its header, message and button texts with
     * purchase wording.
     */
    private void ConformPurchaseDialog(){
        final Dialog conform_dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        final Button yes_button = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button no_button = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        final TextView header_txt = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        final TextView message_txt = conform_dialog.findViewById(R.id.dialog_conform_txt_message);
        header_txt.setText("In-App Purchase");
        message_txt.setText("With purchasing this item all ads from application will be removed.");
        yes_button.setText("Purchase");
        no_button.setText("Cancel");
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue Purchase
                try{
                    InAppPurchase();
                }catch (Exception e){
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Only PURCHASED state is handled, so pending purchases do nothing here. A purchase that is
     * not yet acknowledged is acknowledged first, and the flag is set only when that call reports
     * OK. An already acknowledged purchase sets the flag only if its products include
     * REMOVE_ADS_PRODUCT_ID.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchase Listener
            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override public void onAcknowledgePurchaseResponse (BillingResult result){
                    // Logs the response code and debug message for every acknowledge reply,
                    // including failures.
                    Log.e("result",result.getResponseCode() + "::" +  result.getDebugMessage());
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Purchase Successful
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                // Grant Entitlement
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    // Purchase Already Done
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    /**
     * Restores ownership at startup: any returned INAPP purchase listing REMOVE_ADS_PRODUCT_ID
     * saves REMOVE_ADS as true. This path stores the flag only and leaves the views unchanged.
     */
    private void queryPurchases(){
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener(){
                    @Override
                    public void onQueryPurchasesResponse (BillingResult billingResult, List<Purchase> purchases){
                        // A null list ends the callback; an empty list skips the loop.
                        if (purchases == null) {
                            return;
                        }
                        if (!purchases.isEmpty()) {
                            for (Purchase purchase : purchases) {
                                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    // Purchase Already Done
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Response code 0 is treated as success and each purchase goes to handlePurchase; for example,
     * an OK result with one purchase gives one handlePurchase call. Cancellation does nothing.
     * ITEM_ALREADY_OWNED is treated as a completed purchase, so the flag is stored and the ads are
     * hidden.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * MyExitView's exit screen opens only when ads are not purchased, the device is online, and
     * the user is a Play user. Every other combination shows EUGeneralClass.ExitDialog instead.
     */
    @Override
    public void onBackPressed() {
        boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();
        if(!is_ad_purchased){
            if(EUGeneralClass.isOnline(StartActivity.this)){
                boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
                if(is_google_play_user){
                    MyExitView.OpenExitScreen(is_ad_purchased,is_google_play_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                }else{
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            }else{
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        }else{
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }
    }

    /**
     * Permission is re-checked rather than reading grantResults. On success, navigation resumes
     * using the stored activityName. On denial, the settings dialog opens only when
     * PermissionClass.checkRequestPermissionRationale() returns false.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[]permissions,int[]grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionClass.HasPermission()) {
            NextProcessScreen();
        }else{
            if(!PermissionClass.checkRequestPermissionRationale()){
                PermissionClass.openSettingDialog();
            }
        }
    }

    /**
     * The dialog is shown before super.onResume. AdMobConsent then refreshes the ad-free icon on
     * every return to this screen.
     */
    @Override
    public void onResume () {
        // Show IOS Dialog
        IOSdialog.showDialog(StartActivity.this);
        super.onResume();
        AdMobConsent();
    }

}
