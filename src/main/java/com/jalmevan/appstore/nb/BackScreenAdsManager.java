/*
 * Subclass of the interstitial ad manager for the network info screen: a successful interstitial
 * closes that screen through its BackScreen method, and a failed one does nothing.
 */
package com.jalmevan.appstore.nb;

import android.content.Context;

import com.jalmevan.appstore.nb.appads.MyInterstitialAdsManager;

class BackScreenAdsManager extends MyInterstitialAdsManager {
    final NetworkInfoActivity activity;

    BackScreenAdsManager(NetworkInfoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onFailedInterstitialAd() {
    }

    @Override
    public void onSuccessInterstitialAd() {
        activity.BackScreen();
    }
}
