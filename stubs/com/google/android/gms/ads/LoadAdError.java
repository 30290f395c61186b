// Stand-in for Google Mobile Ads' LoadAdError (the real library cannot be had here). The stand-in
// ads never fill, so every load ends with code 3, "No fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(3, "No fill");
    }
}
