// Stand-in for Google Play Billing's UnfetchedProduct (the real library cannot be had here):
// a product whose details could not be fetched. This stand-in fetches every queried product,
// so none is ever made.
package com.android.billingclient.api;

public abstract class UnfetchedProduct {
    public abstract String getProductId();

    public abstract int getStatusCode();
}
