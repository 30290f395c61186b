// Stand-in for Google Mobile Ads' AdListener (the real library cannot be had here): told how a
// banner load ended; with the stand-in it always fails.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
