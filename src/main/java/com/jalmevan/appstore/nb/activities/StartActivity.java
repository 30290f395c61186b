/*
 * Home screen of the app. Four tiles open the listing and tool screens, the info icon opens the
 * info screen, and the ad-free icon runs a one-time remove-ads purchase through Play Billing. The
 * billing client is built in onCreate and connects asynchronously; once connected it reads
 * existing in-app purchases. Results of a new purchase flow come back through onPurchasesUpdated,
 * which acknowledges the purchase, stores the REMOVE_ADS flag in FastSave and hides the ad views.
 * The backup tile is gated on a storage permission whose result callback opens the backup list,
 * and onResume and onBackPressed both branch on the same online, Play-user, purchased and
 * inter-ads checks.
 */
package com.jalmevan.appstore.nb.activities;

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
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.EUGeneralClass;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.FireBaseInitializeApp;
import com.jalmevan.appstore.nb.InfoActivity;
import com.jalmevan.appstore.nb.PermissionClass;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.appads.AdNetworkClass;

import java.io.File;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implementing PurchasesUpdatedListener lets mBillingClient, built with setListener(this), deliver
 * purchase-flow results straight to onPurchasesUpdated.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Holds this activity and is passed as the second argument of every EUGeneralClass.ExitDialog
     * call in onBackPressed.
     */
    public Activity start_activity;
    RelativeLayout rel_app_store_info, rel_android_api_apps, rel_permission_monitor, rel_backup_apps;
    ImageView img_info, img_ad_free;
    Animation push_animation;

    /**
     * Built with this activity at field initialisation, before onCreate runs; the click and result
     * handlers then use PermissionClass's static methods.
     */
    PermissionClass mPermissionClass = new PermissionClass(this);
    String activityName = "";
    String BACKUP_LIST = "backup_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        start_activity = StartActivity.this;

        // Initialised on every creation; onBackPressed may later call MyExitView.OpenExitScreen.
        MyExitView.init(this);

        push_animation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.view_push);
        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);
        // mBillingClient is assigned synchronously here, before the ad-free icon's listener
        // exists, so InAppPurchase never sees a null client; the connection itself finishes later
        // in its own callback.
        InAppBillingSetup();
        rel_app_store_info = findViewById(R.id.start_rel_app_store_info);
        rel_android_api_apps = findViewById(R.id.start_rel_android_api_apps);
        rel_permission_monitor = findViewById(R.id.start_rel_permission_monitor);
        rel_backup_apps = findViewById(R.id.start_rel_backup_apps);
        rel_app_store_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllAppsScreen();
            }
        });
        rel_android_api_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidAPIVersionAppsScreen();
            }
        });
        rel_permission_monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppToolsScreen();
            }
        });

        // Backup tile: with the permission already granted it opens the backup list at once;
        // otherwise it requests it, and onRequestPermissionsResult opens the list once the user
        // grants it.
        rel_backup_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityName = BACKUP_LIST;
                if (PermissionClass.HasPermission()) {
                    BackUpListScreen();
                } else
                    PermissionClass.RequestPermissions();
            }
        });
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformPurchaseDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, so any permission result re-tests HasPermission. When
        // granted it opens the backup list; when denied and checkRequestPermissionRationale
        // returns false, the settings dialog is shown instead of asking again.
        if (PermissionClass.HasPermission())
            BackUpListScreen();
        else if (!PermissionClass.checkRequestPermissionRationale()) {
            PermissionClass.openSettingDialog();
        }
    }

    //region All Apps Screen

    private void AllAppsScreen() {
        Intent myIntent = new Intent(StartActivity.this, AllApplicationsActivity.class);
        startActivity(myIntent);
    }
    //endregion

    //region Create Folder
    private void CreateFolder() {
        // Path is the public Downloads directory, then File.separator, then
        // AppConstants.APP_FOLDER_NAME, giving <Downloads>/<APP_FOLDER_NAME>.
        String createPath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator +
                AppConstants.APP_FOLDER_NAME;
        File file = new File(createPath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories; its boolean result is not
            // checked, so the backup screen opens either way.
            file.mkdirs();
        }
    }
    //endregion

    //region Open Android API Versions Apps Screen

    private void AndroidAPIVersionAppsScreen() {
        Intent intent = new Intent(StartActivity.this, AndroidAPIVersionsActivity.class);
        startActivity(intent);
    }

    //endregion

    //region Open App Tools Screen

    private void AppToolsScreen() {
        Intent intent = new Intent(StartActivity.this, AppToolsActivity.class);
        startActivity(intent);
    }

    //endregion

    //region Open Backup Screen
    private void BackUpListScreen() {
        // The folder is ensured before BackupApksActivity starts, on every tap.
        CreateFolder();

        Intent intent = new Intent(StartActivity.this, BackupApksActivity.class);
        startActivity(intent);

    }
    //endregion

    //region In App Purchase Remove Ads
    private BillingClient mBillingClient;

    private void InAppBillingSetup() {
        // Play Billing requires pending purchases to be enabled for one-time products before the
        // client is built.
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        // startConnection is asynchronous; only an OK setup result triggers queryPurchases, which
        // restores the remove-ads flag for items already owned.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // no-op
            }
        });
    }

    private void ConformPurchaseDialog() {
        // Reuses the dialog_rate layout and overwrites its header, message and both button labels
        // with purchase strings.
        final Dialog conform_dialog = new Dialog(StartActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);
        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        String header = getResources().getString(R.string.lbl_purchase_header);
        String message = getResources().getString(R.string.lbl_purchase_message);
        txt_header.setText(header);
        txt_message.setText(message);
        btn_yes.setText(getResources().getString(R.string.lbl_purchase));
        btn_no.setText(getResources().getString(R.string.lbl_cancel));

        btn_yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any exception from starting the purchase is caught and printed, so the dialog
                // below is always dismissed.
                try {
                    InAppPurchase();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Looks up the single REMOVE_ADS_PRODUCT_ID in-app product, then launches the purchase flow
     * from inside the async details callback. The outcome of the flow arrives later in
     * onPurchasesUpdated, not here.
     */
    private void InAppPurchase() {
        // Build product list
        ImmutableList<QueryProductDetailsParams.Product> products =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        // Query product details
        mBillingClient.queryProductDetailsAsync(
                params,
                (BillingResult result, QueryProductDetailsResult qpdr) -> {
                    // On a failed details query the error is logged and no purchase flow starts.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e("Billing", "Product details query failed: " + result.getDebugMessage());
                        return;
                    }

                    List<ProductDetails> productDetailsList = qpdr.getProductDetailsList();
                    // Both null and empty lists end the callback here, before the unfetched
                    // products are logged.
                    if (productDetailsList == null || productDetailsList.isEmpty()) {
                        Log.e("Billing", "No products fetched (check eligibility/unfetched list)");
                        return;
                    }

                    for (ProductDetails pd : productDetailsList) {
                        // Only the entry whose id equals REMOVE_ADS_PRODUCT_ID gets a flow, so any
                        // other returned product is ignored.
                        if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(pd.getProductId())) {
                            // One-time offer details
                            BillingFlowParams.ProductDetailsParams.Builder pdpBuilder =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(pd);

                            // For non-subscription one-time, pick the single offer token (if present)
                            ProductDetails.OneTimePurchaseOfferDetails offer = pd.getOneTimePurchaseOfferDetails();
                            // The offer token is set only when one-time offer details exist;
                            // without them the builder carries just the product details.
                            if (offer != null) {
                                pdpBuilder.setOfferToken(offer.getOfferToken());
                            }

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(ImmutableList.of(pdpBuilder.build()))
                                    .build();

                            // Launch purchase flow
                            BillingResult flowResult = mBillingClient.launchBillingFlow(StartActivity.this, flowParams);
                            // launchBillingFlow's result only tells whether the purchase UI
                            // started; a failure here is logged and no retry follows.
                            if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                flowResult.getResponseCode();
                                Log.e("Billing", "Failed launchBillingFlow: code=" + flowResult.getResponseCode()
                                        + " subCode=" + flowResult.getResponseCode());
                            }
                        }
                    }

                    // Products Play could not return are listed with a status code and are logged
                    // for diagnosis only.
                    List<UnfetchedProduct> unfetched = qpdr.getUnfetchedProductList();
                    for (UnfetchedProduct up : unfetched) {
                        Log.w("Billing", "Unfetched product: " + up.getProductId()
                                + " status: " + up.getStatusCode());
                    }
                }
        );
    }

    /**
     * Reads owned in-app purchases and sets REMOVE_ADS to true when any of them contains the
     * remove-ads product id. It never writes false, so once stored, the flag stays set across
     * launches.
     */
    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                        if (list != null && !list.isEmpty()) {
                            for (Purchase p : list) {
                                if (p.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Outcomes: OK with a list sends each purchase to handlePurchase, USER_CANCELED does
        // nothing, and ITEM_ALREADY_OWNED sets the flag and hides the ad views without
        // acknowledging anything. All other codes are ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // When a new purchase is made
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle cancellations (press back button or user cancels)

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Item already owned
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Purchases that are not in the PURCHASED state, such as pending ones, return early and
        // grant nothing until Play reports them again.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        AcknowledgePurchaseResponseListener ackListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                // Every acknowledgement result is logged at error level, whatever its code.
                Log.e("result", result.getResponseCode() + "::" + result.getDebugMessage());
                // On this path the flag is stored only after Play confirms the acknowledgement; a
                // failed acknowledgement leaves ads in place.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        };

        // Play refunds purchases that are not acknowledged within three days, so new purchases are
        // acknowledged first and only then unlocked.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams ackParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            mBillingClient.acknowledgePurchase(ackParams, ackListener);
        } else {
            // A purchase that is already acknowledged is unlocked directly when it contains the
            // remove-ads product id.
            if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                HideViews();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the banner and the ad-free icon are re-evaluated
        // after a purchase or a change in connectivity.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // Sets the shared EUGeneralHelper.is_ad_closed to true before the banner loads.
        EUGeneralHelper.is_ad_closed = true;
        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();
    }

    private void ShowHideAdFreeIcon() {
        // The icon is VISIBLE only when all four checks agree: online, Play user, not purchased,
        // and IsShowInterAds true. For example, online, Play user, not purchased and
        // IsShowInterAds false gives GONE, as does any offline state.
        boolean is_online = EUGeneralClass.isOnline(this);

        if (is_online) {
            if (FireBaseInitializeApp.IsGooglePlayUser()) {
                if (!FireBaseInitializeApp.IsAdPurchased()) {
                    if (FireBaseInitializeApp.IsShowInterAds())
                        img_ad_free.setVisibility(View.VISIBLE);
                    else
                        img_ad_free.setVisibility(View.GONE);
                } else
                    img_ad_free.setVisibility(View.GONE);
            } else
                img_ad_free.setVisibility(View.GONE);
        } else
            img_ad_free.setVisibility(View.GONE);
    }

    //region Load Banner Rectangle Ad
    private void LoadBannerRectangleAd() {
        AdNetworkClass.ShowBannerRectangleAd(this, findViewById(R.id.ad_layout));
    }
    //endregion

    //region Hide Ads Layout after Purchase
    private void HideViews() {
        // Called from billing callbacks after a purchase; it hides the banner container and the
        // ad-free icon together.
        AdNetworkClass.HideAdLayout(findViewById(R.id.ad_layout));
        // The icon is looked up again rather than relying on the field set in onCreate.
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }
    //endregion

    @Override
    public void onBackPressed() {
        // The full exit screen opens only under the same four conditions that show the ad-free
        // icon (not purchased, online, Play user, IsShowInterAds true). Every other case shows
        // EUGeneralClass.ExitDialog, and super.onBackPressed is never called, so the activity is
        // not finished here.
        boolean isAdPurchased = FireBaseInitializeApp.IsAdPurchased();
        boolean is_online;
        if (!isAdPurchased) {
            is_online = EUGeneralClass.isOnline(this);
            if (is_online) {
                boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_google_play_user) {
                    if (FireBaseInitializeApp.IsShowInterAds())
                        MyExitView.OpenExitScreen(isAdPurchased, is_google_play_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                    else
                        EUGeneralClass.ExitDialog(StartActivity.this,start_activity);
                } else
                    EUGeneralClass.ExitDialog(StartActivity.this,start_activity);
            } else
                EUGeneralClass.ExitDialog(StartActivity.this,start_activity);
        } else
            EUGeneralClass.ExitDialog(StartActivity.this,start_activity);
    }
}
