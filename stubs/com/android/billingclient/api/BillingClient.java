/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 5/6),
 * which is not served by Maven Central. Real names and signatures, only the members the app calls.
 *
 * Behaviour: the Play Store can't be had here, so the stand-in answers UNPAID.
 *  - startConnection: succeeds; onBillingSetupFinished(OK) is posted on the main looper.
 *  - queryProductDetailsAsync: one ProductDetails for every product asked for, with a placeholder
 *    price (ProductDetails.PLACEHOLDER_PRICE); subscriptions carry one offer with one pricing phase.
 *  - queryPurchasesAsync: the owned purchases of that type, which are none.
 *  - launchBillingFlow: returns OK, then the PurchasesUpdatedListener gets USER_CANCELED, no purchase.
 *  - acknowledgePurchase / consumeAsync: OK for an owned purchase's token (marked acknowledged /
 *    removed from the owned ones), ITEM_NOT_OWNED otherwise.
 *  Every callback is posted on the main looper (a Robolectric test idles the main looper).
 *
 * TEST-ONLY HOOKS (nothing in the app calls them; only a test's own call may give a purchase):
 *  - BillingClient.addTestPurchase(String productType, Purchase purchase): the purchase is owned from
 *    now on and queryPurchasesAsync(productType) returns it. productType is "inapp" or "subs".
 *  - BillingClient.setTestFlowPurchase(Purchase purchase): the next launchBillingFlow ends with
 *    onPurchasesUpdated(OK, [purchase]) instead of USER_CANCELED, and the purchase becomes owned
 *    (under the product type of the flow's product).
 *  - BillingClient.clearTestPurchases(): back to unpaid.
 *  A purchase is made as the real one is: new Purchase(originalJson, signature), e.g.
 *  {"productId":"unit1_10","purchaseToken":"t1","purchaseState":0,"acknowledged":false}.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /**
     * Only the codes this stub answers with; the real set has more, with the same values for
     * these.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases; the real build throws in
         * either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    // ---- test-only store state (see the comment at the top) ----
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();
    private static Purchase flowPurchase;

    public static synchronized void addTestPurchase(String productType, Purchase purchase) {
        owned(productType).add(purchase);
    }

    public static synchronized void setTestFlowPurchase(Purchase purchase) {
        flowPurchase = purchase;
    }

    public static synchronized void clearTestPurchases() {
        ownedPurchases.clear();
        flowPurchase = null;
    }

    private static List<Purchase> owned(String productType) {
        List<Purchase> list = ownedPurchases.get(productType);
        if (list == null) {
            list = new ArrayList<>();
            ownedPurchases.put(productType, list);
        }
        return list;
    }

    private static Purchase findOwned(String purchaseToken) {
        for (List<Purchase> list : ownedPurchases.values()) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }
    // ---- end of test-only state ----

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always succeeds; the real connection can fail, for instance with
                // BILLING_UNAVAILABLE, or drop later.
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ProductDetails> details = new ArrayList<>();
                if (!ready) {
                    detailsListener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected"), details);
                    return;
                }
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    // Every product asked for gets details; the real call leaves out ids the store
                    // does not know.
                    details.add(new ProductDetails(product.getProductId(), product.getProductType()));
                }
                detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener purchasesListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected"), new ArrayList<Purchase>());
                    return;
                }
                List<Purchase> list;
                synchronized (BillingClient.class) {
                    list = new ArrayList<>(owned(params.getProductType()));
                }
                purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
        }
        final Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = flowPurchase;
            flowPurchase = null;
            if (purchase != null) {
                owned(params.getProductDetailsParamsList().get(0).getProductDetails().getProductType()).add(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The Play Store is not available: no purchase was made"), null);
                } else {
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase;
                synchronized (BillingClient.class) {
                    purchase = findOwned(params.getPurchaseToken());
                    if (purchase != null) {
                        // Changes the held object; a real Purchase does not change once made.
                        purchase.acknowledged = true;
                    }
                }
                ackListener.onAcknowledgePurchaseResponse(purchase != null
                        ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase;
                synchronized (BillingClient.class) {
                    purchase = findOwned(params.getPurchaseToken());
                    if (purchase != null) {
                        for (List<Purchase> list : ownedPurchases.values()) {
                            list.remove(purchase);
                        }
                    }
                }
                consumeListener.onConsumeResponse(purchase != null
                        ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.getPurchaseToken());
            }
        });
    }
}
