// Stand-in for the Play Billing Library's BillingClient (no store service): it sells from its own
// product list, owns nothing and every purchase ends as cancelled. Answers arrive on the main looper;
// once the connection is ended, product queries answer SERVICE_DISCONNECTED with no list.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    /** The store's product list: product id and price. */
    private static final Map<String, String> PRODUCTS = new LinkedHashMap<String, String>();

    static {
        PRODUCTS.put("a1", "¥120");
        PRODUCTS.put("b1", "¥120");
        PRODUCTS.put("b2", "¥240");
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's builder keeps it to bind to the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK on the next main-looper turn and never calls onBillingServiceDisconnected,
     * where the library connects to the store app and can fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        handler.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            if (PRODUCTS.containsKey(sku)) {
                details.add(new SkuDetails(sku, PRODUCTS.get(sku)));
            }
        }
        final boolean connected = ready;
        handler.post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(
                        new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED),
                        connected ? details : null);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases, where the library's
         * build throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
