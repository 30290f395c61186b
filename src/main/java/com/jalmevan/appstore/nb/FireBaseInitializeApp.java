/*
 * An Android Application subclass that runs at process start. It logs a screen-view event to
 * Firebase Analytics, initializes FastSave storage, sets up Remote Config ad toggles, records
 * whether the app came from a recognised store installer, and asks the Play Billing library
 * whether a remove-ads product is owned. Results are written as booleans into FastSave, which
 * IsGooglePlayUser and IsAdPurchased later read, while the IsShow*Ads accessors read Remote Config
 * directly. The static fields mRemoteConfig, mBillingClient and fire_base_app are assigned only
 * during onCreate, so the static accessors depend on the application having been created first.
 * The class is also the billing client's purchases listener, so purchase updates for that client
 * arrive in onPurchasesUpdated.
 */
package com.jalmevan.appstore.nb;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireBaseInitializeApp extends MultiDexApplication implements PurchasesUpdatedListener {

    /**
     * Set in onCreate and returned by getInstance; it stays null until the application object has
     * been created.
     */
    private static FireBaseInitializeApp fire_base_app;
    /**
     * Static so that the static IsShow*Ads accessors can read it; it is assigned in
     * initRemoteConfig, so those accessors need onCreate to have run.
     */
    private static FirebaseRemoteConfig mRemoteConfig;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = FireBaseInitializeApp.this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // Logged once per process start, since onCreate runs once per process, with a fixed screen
        // class and name.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "InitializeApp");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "App Initialization");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        //Save Data
        FastSave.init(getApplicationContext());

        // FireBase Remote Config
        initRemoteConfig();


        //Google Play Store User Check
        try {

            // FastSave must already be initialized at this point, both for this write and for the
            // REMOVE_ADS writes made later by the billing callbacks.
            boolean install_via_googlePlay = isInstalledViaGooglePlay(getApplicationContext());
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", install_via_googlePlay);

        } catch (Exception e) {
            e.printStackTrace();
            // If the installer lookup throws, the flag is stored as true, so such a device is
            // treated the same as a store install.
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        }

        //Check Purchase In App Product
        CheckInAppPurchase();

    }

    public void initRemoteConfig() {

        // Sets the shared static instance. A minimum fetch interval of 0 means each
        // fetchAndActivate goes to the server instead of reusing cached values.
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build();

        mRemoteConfig.setConfigSettingsAsync(config);
        // Define default config values. Defaults are used when fetched config values are not
        // available. Eg: if an error occurred fetching values from the server.
        Map<String, Object> defaultConfig = new HashMap<>();
        // Every ad toggle defaults to true, so until a fetch activates, or if one fails,
        // getBoolean returns true and ads stay enabled.
        defaultConfig.put(AppConstants.FIREBASE_SHOW_BANNER_AD_KEY, true);
        defaultConfig.put(AppConstants.FIREBASE_SHOW_BANNER_RECT_AD_KEY, true);
        defaultConfig.put(AppConstants.FIREBASE_SHOW_INTERSTITIAL_AD_KEY, true);
        defaultConfig.put(AppConstants.FIREBASE_SHOW_SPLASH_INTERSTITIAL_AD_KEY, true);
        defaultConfig.put(AppConstants.FIREBASE_SHOW_NATIVE_AD_KEY, true);
        mRemoteConfig.setDefaultsAsync(defaultConfig);

        // Settings and defaults are applied asynchronously, and fetchConfig starts right after
        // without waiting for them to finish.
        fetchConfig();
    }

    private void fetchConfig() {
        // On success the activated values are copied into FastSave. On failure nothing is saved,
        // and whatever REMOTE_* flags were stored before remain.
        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        updateHelperValues();
                        Log.e("RemoteConfig", "Remote Config Update :- true");
                    } else {
                        Log.e("RemoteConfig", "Config fetch failed");
                    }
                });

        // Listen for real-time config updates
        mRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                // A real-time update only signals that new values exist; activate makes them
                // visible to getBoolean before updateHelperValues copies them.
                mRemoteConfig.activate().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        updateHelperValues();
                        Log.e("RemoteConfig", "Updated Remote Config  :- true");
                    }
                });
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.e("RemoteConfig", "Config update error", error);
            }
        });

    }

    /**
     * Copies the five activated Remote Config toggles into FastSave under the REMOTE_* keys, so
     * that readers of those keys see the values from the last successful activation.
     */
    private void updateHelperValues() {
        boolean show_banner_ad = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_BANNER_AD_KEY);
        boolean show_banner_rect_ad = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_BANNER_RECT_AD_KEY);
        boolean show_inter_ad = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_INTERSTITIAL_AD_KEY);
        boolean show_splash_inter_ad = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_SPLASH_INTERSTITIAL_AD_KEY);
        boolean show_native_ad = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_NATIVE_AD_KEY);

        FastSave.getInstance().saveBoolean("REMOTE_BANNER_ADS", show_banner_ad);
        FastSave.getInstance().saveBoolean("REMOTE_BANNER_RECT_ADS", show_banner_rect_ad);
        FastSave.getInstance().saveBoolean("REMOTE_INTER_ADS", show_inter_ad);
        FastSave.getInstance().saveBoolean("REMOTE_SPLASH_INTER_ADS", show_splash_inter_ad);
        FastSave.getInstance().saveBoolean("REMOTE_NATIVE_ADS", show_native_ad);

        Log.e("RemoteConfig", "Show Banner Ads :- " + show_banner_ad);
        Log.e("RemoteConfig", "Show Banner Rect Ads :- " + show_banner_rect_ad);
        Log.e("RemoteConfig", "Show Inter Ads :- " + show_inter_ad);
        Log.e("RemoteConfig", "Show Splash Inter Ads :- " + show_splash_inter_ad);
        Log.e("RemoteConfig", "Show Native Ads :- " + show_native_ad);
    }

    //Check Banner Ads Show or Not
    public static boolean IsShowBannerAds() {
        // Reads the live Remote Config value, not the REMOTE_BANNER_ADS copy in FastSave, so it
        // returns the default of true until a fetch activates.
        boolean is_show_banner_ads = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_BANNER_AD_KEY);
        Log.e("InitializeApp", "Show Banner Ad :- " + is_show_banner_ads);
        return is_show_banner_ads;
    }

    //Check Banner Rect Ads Show or Not
    public static boolean IsShowBannerRectAds() {
        boolean is_show_banner_rect_ads = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_BANNER_RECT_AD_KEY);
        Log.e("InitializeApp", "Show Banner Rect Ad :- " + is_show_banner_rect_ads);
        return is_show_banner_rect_ads;
    }

    //Check Inter Ads Show or Not
    public static boolean IsShowInterAds() {
        boolean is_show_inter_ads = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_INTERSTITIAL_AD_KEY);
        Log.e("InitializeApp", "Show Inter Ad :- " + is_show_inter_ads);
        return is_show_inter_ads;
    }

    //Check Splash Inter Show or Not
    public static boolean IsShowSplashInterAds() {
        boolean is_show_splash_inter_ads = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_SPLASH_INTERSTITIAL_AD_KEY);
        Log.e("InitializeApp", "Show Splash Inter Ad :- " + is_show_splash_inter_ads);
        return is_show_splash_inter_ads;
    }

    //Check Native Show or Not
    public static boolean IsShowNativeAds() {
        // Same pattern as the other IsShow accessors: a live read of the native-ad key, logged
        // before it is returned.
        boolean is_show_native_ads = mRemoteConfig.getBoolean(AppConstants.FIREBASE_SHOW_NATIVE_AD_KEY);
        Log.e("InitializeApp", "Show Native Ad :- " + is_show_native_ads);
        return is_show_native_ads;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs.
        MultiDex.install(this);
    }

    /**
     * Returns null if called before onCreate has set fire_base_app.
     */
    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    /**
     * Caches the last value read by IsGooglePlayUser; nothing else reads it.
     */
    private static boolean is_google_user;

    /**
     * Installer package names accepted by isInstalledVia; the comparison ignores case.
     */
    private static String google_play_store_package = "com.android.vending";
    private static String samsung_store_package = "com.sec.android.app.samsungapps";
    private static String amazon_store_package = "com.amazon.venezia";
    private static String xiomi_store_package = "com.xiaomi.market";
    private static String oppo_store_package = "com.oppo.market";
    private static String vivo_store_package = "com.vivo.appstore";


    /**
     * Despite the name, this delegates to isInstalledVia, which accepts any of the six listed
     * installers, not only one.
     */
    public static boolean isInstalledViaGooglePlay(Context context) {
        return isInstalledVia(context);
    }

    /**
     * Example: an installer of com.android.vending returns true, while a null installer, or the
     * empty string returned when the lookup fails, returns false.
     */
    public static boolean isInstalledVia(Context context) {
        String installerPackageName = getInstallerPackageName(context);
        if (installerPackageName == null) {
            return false;
        }
        return installerPackageName.equalsIgnoreCase(google_play_store_package) ||
                installerPackageName.equalsIgnoreCase(samsung_store_package) ||
                installerPackageName.equalsIgnoreCase(amazon_store_package) ||
                installerPackageName.equalsIgnoreCase(xiomi_store_package) ||
                installerPackageName.equalsIgnoreCase(oppo_store_package) ||
                installerPackageName.equalsIgnoreCase(vivo_store_package);
    }


    private static String getInstallerPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
            final PackageManager packageManager = context.getPackageManager();

            // From API 30 the InstallSourceInfo API is used, and the installing package it returns
            // may itself be null. Older versions, or a null sourceInfo, fall back to the
            // deprecated getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo sourceInfo = packageManager.getInstallSourceInfo(packageName);
                if (sourceInfo != null) {
                    return sourceInfo.getInstallingPackageName();
                }
            }
            return packageManager.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException exception) {
            // Returns an empty string rather than null when this package is not found;
            // isInstalledVia then reports false because no listed name matches.
            return "";
        }
    }


    /**
     * Reads the flag stored in onCreate, defaulting to false if nothing has been saved yet.
     */
    public static boolean IsGooglePlayUser() {
        is_google_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
        Log.e("InitializeApp", "Is Google User :- " + is_google_user);
        return is_google_user;
    }


    //In App Purchase Products Checking
    private void CheckInAppPurchase() {
        // Pending one-time purchases are enabled when the billing client is built, and the client
        // reports purchase updates to this application's onPurchasesUpdated.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(params).setListener(this).build();
        // The connection is asynchronous, so the purchase query runs only once setup finishes.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                try {

                    // Despite the variable name, this queries one-time in-app products, not
                    // subscriptions.
                    QueryPurchasesParams SubscriptionParams =
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();

                    mBillingClient.queryPurchasesAsync(SubscriptionParams, new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                            // Scans owned purchases for one in the PURCHASED state that includes
                            // the remove-ads product; pending purchases do not count. The result
                            // overwrites REMOVE_ADS, so an empty list sets it to false even if it
                            // was true before.
                            boolean ads_purchased = false;
                            for (Purchase purchase : list) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    ads_purchased = true;
                                    break;
                                }
                            }

                            if (ads_purchased) {
                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                Log.e("InitializeApp", "Ads Purchased.....");
                            } else {
                                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                                Log.e("InitializeApp", "Ads Not Purchased.....");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Static client shared by CheckInAppPurchase and InAppPurchaseHandle; it is null until
     * CheckInAppPurchase runs from onCreate.
     */
    private static BillingClient mBillingClient;
    /**
     * Caches the last value read by IsAdPurchased; nothing else reads it.
     */
    private static boolean is_ad_purchased;

    //Check Product Purchase or Not
    public static boolean IsAdPurchased() {
        // Returns the FastSave flag written by the query or purchase callbacks, or false before
        // any of them has run.
        is_ad_purchased = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        Log.e("InitializeApp", "Ads Purchased :- " + is_ad_purchased);
        return is_ad_purchased;
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // An OK code with a list handles each purchase, and USER_CANCELED does nothing.
        // ITEM_ALREADY_OWNED sets REMOVE_ADS without checking which product is owned, and any
        // other code is ignored.
        int response_code = billingResult.getResponseCode();

        if (response_code == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                InAppPurchaseHandle(purchase);
            }

        } else if (response_code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels the purchase flow
        } else if (response_code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            Log.e("InitializeApp", "Ads Purchased.....");
        }

    }

    private void InAppPurchaseHandle(Purchase purchase) {
        // Only completed purchases are processed; a purchase in the PENDING state is skipped here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                    // The captured purchase decides the product: the flag is set only when
                    // acknowledgement succeeded and the purchase includes the remove-ads product.
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    }
                }
            };

            // Unacknowledged purchases are acknowledged first, with REMOVE_ADS saved from the
            // callback, while already acknowledged ones set the flag at once when the product
            // matches.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            } else {
                List<String> product_ids = purchase.getProducts();
                if (product_ids.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                }
            }
        }
    }


}
