// Stand-in for Google Play Billing's BillingClientStateListener (the real library cannot be had
// here): told when the billing connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
