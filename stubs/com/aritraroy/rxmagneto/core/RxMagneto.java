// Stand-in for the RxMagneto Play Store info library (the real one cannot be had here): it can be
// got and initialized; it fetches nothing.
package com.aritraroy.rxmagneto.core;

import android.content.Context;

public final class RxMagneto {

    private static final RxMagneto instance = new RxMagneto();

    private RxMagneto() {
    }

    public static RxMagneto getInstance() {
        return instance;
    }

    /**
     * Empty here, unlike RxMagneto, which keeps the context.
     */
    public void initialize(Context context) {
    }
}
