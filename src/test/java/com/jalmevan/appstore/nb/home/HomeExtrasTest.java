/*
 * Covers the home screen's extras under Robolectric: the info screen, the remove-ads icon and its
 * purchase dialog, the exit flow on back, banner ads on the tools screen and the splash start-up
 * path. The app reads its install source and purchases only in the Application's onCreate. Tests
 * therefore record a purchase or set the installer through the shadow package manager, then call
 * launchApp to run onCreate again. Screens are built, paused and resumed to make them check their
 * state again, and the main looper is idled so posted billing and ad callbacks land before
 * assertions.
 */
package com.jalmevan.appstore.nb.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalmevan.appstore.nb.AppConstants;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.FireBaseInitializeApp;
import com.jalmevan.appstore.nb.InfoActivity;
import com.jalmevan.appstore.nb.R;
import com.jalmevan.appstore.nb.SplashAppOpenInterstitialActivity;
import com.jalmevan.appstore.nb.activities.AppToolsActivity;
import com.jalmevan.appstore.nb.activities.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {

    /**
     * The cast holds only while the test application is FireBaseInitializeApp; launchApp reruns
     * its onCreate.
     */
    private final FireBaseInitializeApp app = (FireBaseInitializeApp) RuntimeEnvironment.getApplication();

    @After
    public void forgetPurchases() {
        // Runs after every test so that purchases recorded in one test are not seen by the next.
        BillingClient.clearPurchasesForTest();
    }

    /**
     * The app reads its installer and its purchases only in the Application's onCreate, which
     * Robolectric has run before the test; so the test sets the installer (and any purchase)
     * first and then runs that onCreate again, as the next launch of the app would.
     */
    private void launchApp(String installer) {
        // The same value is used for the installing and the initiating package; passing null makes
        // the app see no installer at all.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), installer, installer);
        app.onCreate();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<StartActivity> home() {
        // Idling after setup delivers the work home posts while starting, such as its own purchase
        // query.
        ActivityController<StartActivity> home = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        return home;
    }

    @Test
    public void infoIconOpensInfoWithNameAndVersionAndBackLeavesIt() {
        StartActivity home = home().get();
        home.findViewById(R.id.img_info).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, next).setup().get();

        assertEquals("App Store", ((TextView) info.findViewById(R.id.info_lbl_header)).getText().toString());
        // "1.0" is the version name the test build reports.
        assertEquals("1.0", ((TextView) info.findViewById(R.id.setting_txt_version)).getText().toString());
        info.findViewById(R.id.toolbar_img_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void adFreeIconShowsOnlyForOnlineUnpaidStoreUserWithInterstitialsOn() {
        launchApp("com.android.vending");
        ActivityController<StartActivity> home = home();
        View icon = home.get().findViewById(R.id.img_ad_free);
        assertEquals(View.VISIBLE, icon.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back once the offline case has been checked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        home.pause().resume();
        assertEquals("offline", View.GONE, icon.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The interstitial flag is switched off through its default value; the resume that follows
        // must then hide the icon.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap(AppConstants.FIREBASE_SHOW_INTERSTITIAL_AD_KEY, false));
        home.pause().resume();
        assertEquals("remote config off", View.GONE, icon.getVisibility());

        launchApp(null);
        home.pause().resume();
        assertEquals("not a store user", View.GONE, icon.getVisibility());

        // The purchase is recorded before the relaunch so the start-up check in onCreate finds it.
        BillingClient.recordPurchaseForTest(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
        launchApp("com.android.vending");
        assertTrue("start-up check found the purchase", FireBaseInitializeApp.IsAdPurchased());
        home.pause().resume();
        assertEquals("purchased", View.GONE, icon.getVisibility());
    }

    @Test
    public void purchaseDialogCancelsClosesAndFindsAnOwnedPurchase() {
        launchApp("com.android.vending");
        StartActivity home = home().get();
        View icon = home.findViewById(R.id.img_ad_free);

        icon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Remove Ads", ((TextView) dialog.findViewById(R.id.dialog_conform_txt_header)).getText().toString());
        // The no button only dismisses the dialog; nothing is bought.
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());

        // The billing flow answers USER_CANCELED: nothing is bought and the ads stay.
        icon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, icon.getVisibility());

        // A paid flow answers OK with a new purchase, which home acknowledges.
        BillingClient.buyNextFlowForTest();
        icon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());

        // A purchase the start-up check did not see: the flow answers ITEM_ALREADY_OWNED.
        BillingClient.clearPurchasesForTest();
        launchApp("com.android.vending");
        home = home().get();
        icon = home.findViewById(R.id.img_ad_free);
        BillingClient.recordPurchaseForTest(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
        icon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, icon.getVisibility());

        // Home's own purchase query (billing setup OK) finds one the start-up check did not see.
        BillingClient.clearPurchasesForTest();
        launchApp("com.android.vending");
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        BillingClient.recordPurchaseForTest(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
        // A new home is built after the purchase was recorded, so its own query on start finds it.
        home();
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void backOnHomeShowsExitDialogOrStoreUsersExitScreen() {
        // An app with no store installer shows the custom exit dialog: cancel only dismisses it,
        // while continue finishes home.
        StartActivity home = home().get();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.dialog_exit_rel_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_rel_continue).performClick();
        assertTrue(home.isFinishing());

        // With the store installer, back shows a platform AlertDialog instead, and its positive
        // button finishes home.
        launchApp("com.android.vending");
        StartActivity storeHome = home().get();
        storeHome.onBackPressed();
        AlertDialog screen = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        screen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(storeHome.isFinishing());
    }

    @Test
    public void unfilledAdsLeaveNoBannerAndBackStillLeavesTheScreen() {
        launchApp("com.android.vending");
        // Not made visible, so the stand-in's "no fill" answer is still queued.
        AppToolsActivity tools = Robolectric.buildActivity(AppToolsActivity.class).create().start().resume().get();
        ViewGroup ad = tools.findViewById(R.id.ad_layout);
        // The banner view is added at once, and the failed load delivered on idle removes it and
        // hides the layout.
        assertEquals("banner requested", 1, ad.getChildCount());
        idle();
        assertEquals(0, ad.getChildCount());
        assertEquals(View.GONE, ad.getVisibility());
        tools.onBackPressed();
        assertTrue(tools.isFinishing());

        // Once the purchase is recorded and the app relaunched, the tools screen requests no
        // banner at all.
        BillingClient.recordPurchaseForTest(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID);
        launchApp("com.android.vending");
        tools = Robolectric.buildActivity(AppToolsActivity.class).create().start().resume().get();
        ad = tools.findViewById(R.id.ad_layout);
        assertEquals("no banner once purchased", 0, ad.getChildCount());
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void storeUsersStartRunsConsentAndAdsThenReachesHome() {
        // The splash is opened from the package's own launch intent, and ten seconds of looper
        // time let its timed consent and ad steps finish.
        launchApp("com.android.vending");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashAppOpenInterstitialActivity splash =
                Robolectric.buildActivity(SplashAppOpenInterstitialActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // EEA_USER defaults to true here, so reading false shows the consent step ran and stored
        // that consent is not required.
        assertFalse("consent ran: not required", FastSave.getInstance().getBoolean("EEA_USER", true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
