// Stand-in for Google Mobile Ads' AdView (the real library cannot be had here): an empty
// FrameLayout that can sit in a layout. No ad is ever filled: loadAd tells the AdListener, if one
// is set, that the load failed (posted on the main looper).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here, whereas Mobile Ads keeps the size and unit id for the request.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdLoads.failNoFill(error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
