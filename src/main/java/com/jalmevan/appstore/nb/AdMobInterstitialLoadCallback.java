/*
 * Load callback for the interstitial that SplashAppOpenInterstitialActivity requests. A successful
 * load does nothing here. On failure it clears the activity's interstitial field, sets the shared
 * ad-closed flag in EUGeneralHelper and has the activity load an app open ad instead.
 */
package com.jalmevan.appstore.nb;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdMobInterstitialLoadCallback extends InterstitialAdLoadCallback
{
    final private SplashAppOpenInterstitialActivity activity;

    AdMobInterstitialLoadCallback(SplashAppOpenInterstitialActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
    {
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
    {
        activity.ad_mob_interstitial = null;
        EUGeneralHelper.is_ad_closed = true;
        activity.LoadAppOpenAd();
    }
}
