// Stand-in for Google Play Billing's PurchasesUpdatedListener (the real library cannot be had
// here): receives the outcome of a billing flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
