/*
 * Runs one interstitial load-and-show cycle for a screen, and a subclass supplies the two result
 * hooks. The constructor starts an asynchronous load, and its callback stores the ad in
 * interstitial_ad; ShowInterstitialAd later consumes that ad and reports back through the hooks. A
 * show call made before the load callback has run finds the field null and goes straight to
 * onFailedInterstitialAd, so callers treat that hook as the normal way to continue.
 */
package com.jalmevan.appstore.nb.appads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalmevan.appstore.nb.EUGeneralHelper;
import com.jalmevan.appstore.nb.FireBaseInitializeApp;

/**
 * Loads an interstitial when it is created (under the same rules as the banners, and while remote
 * config allows interstitials). ShowInterstitialAd shows it and calls onSuccessInterstitialAd
 * when it is closed, or calls onFailedInterstitialAd when there is no ad to show.
 */
public abstract class MyInterstitialAdsManager {

    /**
     * Null until a load succeeds, after a failed load, and again after each show, so one instance
     * shows at most one ad.
     */
    private InterstitialAd interstitial_ad;

    public MyInterstitialAdsManager(Context context) {
        // When ads are not allowed no load starts, so the field stays null and every show call
        // goes to onFailedInterstitialAd.
        if (AdNetworkClass.CanShowAds(context) && FireBaseInitializeApp.IsShowInterAds()) {
            InterstitialAd.load(context, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            interstitial_ad = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            interstitial_ad = null;
                        }
                    });
        }
    }

    public void ShowInterstitialAd(Activity activity) {
        if (interstitial_ad == null) {
            onFailedInterstitialAd();
            return;
        }
        interstitial_ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The shared flag is set only on dismissal, not when showing fails, and before the
                // success hook runs, so code reached from onSuccessInterstitialAd already sees it
                // set.
                EUGeneralHelper.is_ad_closed = true;
                onSuccessInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onFailedInterstitialAd();
            }
        });
        interstitial_ad.show(activity);
        // Cleared right after show, so a second call on this instance reports failure instead of
        // reusing the ad; the callback set above still delivers the result of this show.
        interstitial_ad = null;
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
