/*
 * Full-screen callback that moves SplashAppOpenInterstitialActivity on once an ad ends. A failed
 * show sets the shared ad-closed flag and takes the activity's delayed no-ads path, while a
 * dismissal opens the home screen and finishes the activity at once.
 */
package com.jalmevan.appstore.nb;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class InterstitialShowCallback extends FullScreenContentCallback
{
    final private SplashAppOpenInterstitialActivity owner;

    InterstitialShowCallback(SplashAppOpenInterstitialActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAdShowedFullScreenContent()
    {
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
        EUGeneralHelper.is_ad_closed = true;

        // ContinueWithoutAdsProcess waits waiting_second seconds, 3 s by default, before opening
        // the home screen.
        owner.ContinueWithoutAdsProcess();
    }

    @Override
    public void onAdDismissedFullScreenContent()
    {
        owner.HomeScreen();
    }
}
