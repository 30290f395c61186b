// Stand-in for Google Play Billing's Purchase (the real library cannot be had here): an owned,
// acknowledged purchase of one product. Only BillingClient.recordPurchaseForTest leads to one.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return true;
    }

    public String getPurchaseToken() {
        return "token-" + productId;
    }
}
