// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (the real library cannot be had
// here): told how an interstitial load ended; with the stand-in it always fails.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
