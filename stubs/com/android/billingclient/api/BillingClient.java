// Stand-in for Google Play Billing's BillingClient (the real library cannot be had here).
// It never sells anything: connection succeeds, product details are answered for the ids asked,
// a billing flow ends "not bought" (USER_CANCELED), and purchase queries return nothing unless a
// test has called recordPurchaseForTest (or buyNextFlowForTest before a flow).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /** Product ids a test has marked as bought; only tests write it. */
    private static final Set<String> recordedPurchases = new LinkedHashSet<>();

    /** Test hook: later purchase queries return a PURCHASED purchase of this product. */
    public static void recordPurchaseForTest(String productId) {
        recordedPurchases.add(productId);
    }

    /** Test hook: forget every recorded purchase. */
    public static void clearPurchasesForTest() {
        recordedPurchases.clear();
        buyNextFlow = false;
    }

    /** Set only by a test: the next purchase flow ends bought (OK with a new, unacknowledged purchase). */
    private static boolean buyNextFlow;

    /** Test hook: the next purchase flow is paid for, and its product is recorded as bought. */
    public static void buyNextFlowForTest() {
        buyNextFlow = true;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always reports OK on the main looper here and never calls onBillingServiceDisconnected; the
     * real client binds to the Play Billing service and can fail.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : recordedPurchases) {
            purchases.add(new Purchase(productId, true));
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Answers with details for every id asked here; the real client only returns products that
     * exist for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        QueryProductDetailsResult result = new QueryProductDetailsResult(details, Collections.emptyList());
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), result));
    }

    /** Answers "not bought"; a product a test recorded as bought answers ITEM_ALREADY_OWNED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean owned = false;
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            owned |= recordedPurchases.contains(p.productDetails.getProductId());
        }
        if (!owned && buyNextFlow) {
            buyNextFlow = false;
            String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            recordedPurchases.add(productId);
            List<Purchase> bought = Collections.singletonList(new Purchase(productId, false));
            BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
            if (listener != null) {
                mainHandler.post(() -> listener.onPurchasesUpdated(ok, bought));
            }
            return ok;
        }
        // Without the test hook, this returns USER_CANCELED at once and shows no purchase screen.
        // The real call returns OK once the flow is shown and reports the outcome only through
        // onPurchasesUpdated.
        BillingResult result = owned
                ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase made");
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    /**
     * Always OK here, whatever the token; the real call can fail.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
