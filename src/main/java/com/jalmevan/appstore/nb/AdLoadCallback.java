/*
 * Handles the outcome of the interstitial request made by the splash screen. On a failed load it
 * drops the screen's ad reference, marks the ad as closed in shared state, and schedules the move
 * to the home screen three seconds later.
 */
package com.jalmevan.appstore.nb;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdLoadCallback extends InterstitialAdLoadCallback {
    final SplashActivity splashActivity;

    AdLoadCallback(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        splashActivity.ad_mob_interstitial = null;

        EUGeneralHelper.is_ad_closed = true;
        Handler handle = new Handler(Looper.getMainLooper());

        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // HomeScreen clears Ad_Show, so this skips the move when the splash's 15-second
                // fallback has already left.
                if (splashActivity.Ad_Show) {
                    splashActivity.HomeScreen();
                }

            }
        }, 3000);
    }

}
