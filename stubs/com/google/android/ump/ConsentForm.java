// Stand-in for Google UMP's ConsentForm (the real library cannot be had here). The stand-in has
// no form to give, so no instance is ever made.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}
