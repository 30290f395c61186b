// Stand-in for Google Play Billing's ProductDetailsResponseListener, 8.x form (the real library
// cannot be had here): receives the details of the queried products.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
