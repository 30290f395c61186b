// Part of the stand-in for Google Mobile Ads (the real library cannot be had here): the one way
// the stand-in's loads end, a "No fill" failure posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class AdLoads {

    private AdLoads() {
    }

    public static void failNoFill(Consumer<LoadAdError> onAdFailedToLoad) {
        new Handler(Looper.getMainLooper()).post(() -> onAdFailedToLoad.accept(LoadAdError.noFill()));
    }
}
