// Stand-in for Google Mobile Ads' FullScreenContentCallback (the real library cannot be had here):
// told when a full-screen ad shows, fails to show or is dismissed. The stand-in never shows one.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
