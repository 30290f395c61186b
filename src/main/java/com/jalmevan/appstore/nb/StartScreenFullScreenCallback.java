/*
 * Full-screen callback for SplashOpenAdActivity. A failed show sets the shared ad-closed flag and
 * takes the activity's 3 s no-ads path, while a dismissal opens the start screen at once.
 */
package com.jalmevan.appstore.nb;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class StartScreenFullScreenCallback extends FullScreenContentCallback
{
    final private SplashOpenAdActivity owner;

    StartScreenFullScreenCallback(SplashOpenAdActivity owner)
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

        owner.ContinueWithoutAdsProcess();
    }

    @Override
    public void onAdDismissedFullScreenContent()
    {
        // StartScreen finishes the splash activity after launching StartActivity.
        owner.StartScreen();
    }
}
