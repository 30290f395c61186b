/*
 * Answers whether any network is connected or still connecting. It reads the context of the
 * FireBaseInitializeApp instance, so callers need no context of their own.
 */
package com.jalmevan.appstore.nb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, read through the application context.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) FireBaseInitializeApp.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Unlike the checks in Connectivity, a link that is still connecting counts as connected
        // here.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
