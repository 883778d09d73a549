/*
 * Runs a Google Play Billing client for one screen: it connects, fetches formatted prices for
 * subscription and one-time products into static strings shown in four TextViews, and checks
 * existing purchases. Each purchase is checked against the product-ID lists in Config. Verified
 * consumables are consumed, unacknowledged non-consumables and subscriptions are acknowledged, and
 * ownership flags are written to the "billing" SharedPreferences file under each product ID.
 * Results from the store arrive asynchronously, so UI work is posted with runOnUiThread. New
 * purchases reach onPurchasesUpdated and pass through the same two processing methods as the
 * startup query.
 */
package com.allevia.islamicarts.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the PurchasesUpdatedListener, so every result of a purchase flow started on
 * this client lands in onPurchasesUpdated.
 */
public class UnlockAdsActivity extends AppCompatActivity implements PurchasesUpdatedListener {


    /**
     * Built in setupBillingClient and ended in onDestroy, so it is null only before onCreate has
     * reached setupBillingClient.
     */
    public BillingClient billingClient;
    /**
     * Static, so a price fetched by one instance stays visible to later instances in the same
     * process; empty until a product-details query fills it.
     */
    public static String priceMonthly = "";
    public static String priceYearly = "";


    /**
     * One-time product prices, filled from the in-app details query for Config.unitItem1 and
     * Config.unitItem2 only.
     */
    public static String priceUnit1 = "";
    public static String priceUnit2 = "";


    /**
     * Bound by initViews and written only by updatePriceViews, which needs all four to be
     * non-null.
     */
    public TextView tvPriceMonthly, tvPriceYearly, tvPriceUnit1, tvPriceUnit2;

    public MutableLiveData<Integer> liveStatusData = new MutableLiveData<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before setupBillingClient, because setupBillingClient ends with
        // updatePriceViews, which calls setText on these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_all);

        initViews();
        setupBillingClient();
    }


    /**
     * Looks up the four price TextViews in activity_unlock_all; any missing ID yields null and a
     * later crash in updatePriceViews.
     */
    public final void initViews() {
        tvPriceMonthly = findViewById(R.id.price_monthly);
        tvPriceYearly = findViewById(R.id.price_yearly);
        tvPriceUnit1 = findViewById(R.id.price_unit1);
        tvPriceUnit2 = findViewById(R.id.price_unit2);
    }


    /**
     * Builds the client, starts the asynchronous connection, and shows whatever prices are already
     * cached while the queries are still running.
     */
    public final void setupBillingClient() {
        // CONNECT TO BILLING SERVICE
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // startConnection returns at once; every query below happens only inside this callback
        // after setup has finished.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup fails with a non-OK code, nothing is queried and no message is shown;
                // prices stay as they were.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Two details queries are started here without waiting; their responses can
                    // arrive in any order relative to the purchase queries below.
                    queryProductDetails();
                    // Queries owned one-time products ("inapp"). It first processes them, then
                    // rebuilds the non-consumable flags from the list so that items no longer
                    // returned are cleared.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType("inapp")
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Consumes or acknowledges what it can, and may set flags
                                        // on the UI thread; the flag pass below also writes flags
                                        // directly.
                                        if (list.size() > 0) {
                                            processInappPurchases(list);
                                        }

                                        // Collects the Config.nonConsumableItems indexes seen in
                                        // this response, so the pass after the loop can find the
                                        // items that are absent.
                                        ArrayList<Integer> statusArray = new ArrayList<>();

                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                String pId = "";

                                                // If a purchase lists several configured products,
                                                // the last match in Config order wins; a purchase
                                                // matching none leaves pId unchanged and is skipped
                                                // when indexOf finds no entry for it.
                                                for (int j = 0; j < Config.nonConsumableItems.size(); j++) {
                                                    if (list.get(i).getProducts().contains(Config.nonConsumableItems.get(j))) {
                                                        pId = Config.nonConsumableItems.get(j);
                                                    }
                                                }
                                                int index = Config.nonConsumableItems.indexOf(pId);
                                                if (index > -1) {
                                                    // Recorded even when the purchase is not in state 1
                                                    // or fails verification, so the item is handled here
                                                    // and not in the absence pass.
                                                    statusArray.add(index);

                                                    // purchase state 1: purchased
                                                    if (list.get(i).getPurchaseState() == 1 && verifySignature(list.get(i).getOriginalJson(), list.get(i).getSignature())) {
                                                        // Only a purchase in state 1 with a valid signature
                                                        // sets true; pending or unverified ones force the
                                                        // flag to false.
                                                        applyPurchaseFlag(Config.nonConsumableItems.get(index), true);
                                                    } else {
                                                        applyPurchaseFlag(Config.nonConsumableItems.get(index), false);

                                                    }
                                                }

                                            }


                                            // Clears every configured item not seen. Example: with
                                            // items [A, B, C] and only B returned, statusArray is
                                            // [1], so A (x=0) and C (x=2) are set false.
                                            for (int x = 0; x < Config.nonConsumableItems.size(); x++) {
                                                int xIdx = statusArray.indexOf(x);
                                                if (xIdx == -1) {
                                                    applyPurchaseFlag(Config.nonConsumableItems.get(x), false);
                                                }
                                            }

                                        } else {
                                            // An OK response with an empty list means nothing is
                                            // owned, so every non-consumable flag is cleared.
                                            for (int x = 0; x < Config.nonConsumableItems.size(); x++) {
                                                applyPurchaseFlag(Config.nonConsumableItems.get(x), false);
                                            }
                                        }
                                    } else {
                                        // On an error response no flags change, so the flags saved
                                        // from the last successful check stay in force.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();

                                            }
                                        });

                                    }
                                }
                            });

                    // Same reconciliation as the in-app branch, applied to
                    // Config.subscriptionItems: flags for subscriptions that were not returned or
                    // not verified become false.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType("subs")
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (list.size() > 0) {
                                            processSubscriptionPurchases(list);
                                        }


                                        // Holds the indexes into Config.subscriptionItems found in
                                        // this response, used for the clearing pass.
                                        ArrayList<Integer> statusArray = new ArrayList<>();

                                        if (list.size() > 0) {
                                            for (int i = 0; i < list.size(); i++) {
                                                String pId = "";

                                                // The last configured subscription ID contained in
                                                // the purchase is used; several products on one
                                                // purchase map to one index.
                                                for (int j = 0; j < Config.subscriptionItems.size(); j++) {
                                                    if (list.get(i).getProducts().contains(Config.subscriptionItems.get(j))) {
                                                        pId = Config.subscriptionItems.get(j);
                                                    }
                                                }
                                                int index = Config.subscriptionItems.indexOf(pId);
                                                if (index > -1) {
                                                    statusArray.add(index);

                                                    // purchase state 1: purchased
                                                    if (list.get(i).getPurchaseState() == 1 && verifySignature(list.get(i).getOriginalJson(), list.get(i).getSignature())) {
                                                        applySubscriptionFlag(Config.subscriptionItems.get(index), true);
                                                    } else {
                                                        applySubscriptionFlag(Config.subscriptionItems.get(index), false);

                                                    }
                                                }

                                            }


                                            // Example: subscriptions [M, Y] with only Y returned
                                            // gives statusArray [1], so M is set false.
                                            for (int x = 0; x < Config.subscriptionItems.size(); x++) {
                                                int xIdx = statusArray.indexOf(x);
                                                if (xIdx == -1) {
                                                    applySubscriptionFlag(Config.subscriptionItems.get(x), false);
                                                }
                                            }

                                        } else {
                                            // No active subscriptions returned, so every
                                            // subscription flag is set to false.
                                            for (int x = 0; x < Config.subscriptionItems.size(); x++) {
                                                applySubscriptionFlag(Config.subscriptionItems.get(x), false);
                                            }
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only reports the loss; the client is not restarted here, so later billing calls
                // depend on a new connection elsewhere.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // Runs right after startConnection returns, before any query result, so it shows cached
        // static prices (empty on a fresh process).
        updatePriceViews();
    }


    // purchase states: 1 purchased, 2 pending, 0 unspecified
    public void processInappPurchases(List<Purchase> list) {
        // Each purchase is checked against both consumable and non-consumable lists; the state
        // test is repeated per matching item, so an item in both lists is handled twice.
        for (int j = 0; j < list.size(); j++) {
            // Consumables are never flagged here; a verified, purchased one is consumed so it can
            // be bought again, and the ConsumeListener gets the item's index x.
            for (int x = 0; x < Config.consumableItems.size(); x++) {

                if (list.get(j).getProducts().contains(Config.consumableItems.get(x))) {

                    // Purchase states, as the code uses them: 1 purchased, 2 pending, 0
                    // unspecified; other values fall through with no action.
                    if (list.get(j).getPurchaseState() == 1) {

                        // A failed signature check only shows a toast, leaving the purchase
                        // neither consumed nor acknowledged.
                        if (!verifySignature(list.get(j).getOriginalJson(), list.get(j).getSignature())) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {

                            // CONSUME PURCHASE
                            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                    .setPurchaseToken(list.get(j).getPurchaseToken())
                                    .build();

                            // Gets the activity and the index into Config.consumableItems, so the
                            // consume result can be tied back to the product.
                            ConsumeListener listener = new ConsumeListener(this, x);

                            billingClient.consumeAsync(consumeParams, listener);


                        }

                    } else if (list.get(j).getPurchaseState() == 2) {
                        // Copied into a local, since the loop variable x cannot be captured by the
                        // Runnable; pending purchases only produce a message.
                        int itemIndex = x;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.consumableItems.get(itemIndex) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (list.get(j).getPurchaseState() == 0) {
                        // Unspecified state for a consumable: a message and a refresh of the price
                        // views, with no stored flag changed.
                        int itemIndex = x;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.consumableItems.get(itemIndex) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                                updatePriceViews();
                            }
                        });

                    }
                }
            }

            // Non-consumables: verified purchases are acknowledged if needed, or else recorded as
            // owned.
            for (int x = 0; x < Config.nonConsumableItems.size(); x++) {

                if (list.get(j).getProducts().contains(Config.nonConsumableItems.get(x))) {

                    if (list.get(j).getPurchaseState() == 1) {

                        if (!verifySignature(list.get(j).getOriginalJson(), list.get(j).getSignature())) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // An unacknowledged purchase goes to the acknowledge call; the flag is
                            // not set in this method on that path, only the listener gets the
                            // index.
                            if (!list.get(j).isAcknowledged()) {

                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(list.get(j).getPurchaseToken())
                                        .build();

                                // AcknowledgeListener gets the activity and the index into
                                // Config.nonConsumableItems.
                                AcknowledgeListener listener = new AcknowledgeListener(this, x);

                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);


                            } else {
                                // Already acknowledged: the flag is written only if not already
                                // true, so repeated queries do not repeat the "is Purchased"
                                // toast.
                                if (!isPurchased(Config.nonConsumableItems.get(x))) {
                                    int itemIndex = x;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            applyPurchaseFlag(Config.nonConsumableItems.get(itemIndex), true);

                                            Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(itemIndex) + " is Purchased.", Toast.LENGTH_SHORT).show();
                                            updatePriceViews();
                                        }
                                    });
                                }
                            }
                        }

                    } else if (list.get(j).getPurchaseState() == 2) {
                        int itemIndex = x;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(itemIndex) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (list.get(j).getPurchaseState() == 0) {
                        // Unspecified state clears the ownership flag, unlike the consumable
                        // branch above, and refreshes the price views.
                        int itemIndex = x;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyPurchaseFlag(Config.nonConsumableItems.get(itemIndex), false);

                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(itemIndex) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();

                                updatePriceViews();
                            }
                        });

                    }

                }
            }
        }
    }

    // purchase states: 1 purchased, 2 pending, 0 unspecified
    public void processSubscriptionPurchases(List<Purchase> list) {
        // Same structure as the non-consumable branch of processInappPurchases, applied to
        // Config.subscriptionItems; nothing is consumed here.
        for (int j = 0; j < list.size(); j++) {
            for (int x = 0; x < Config.subscriptionItems.size(); x++) {


                // Purchases whose products are not in Config.subscriptionItems are ignored, so
                // onPurchasesUpdated can pass in-app purchases here as well.
                if (list.get(j).getProducts().contains(Config.subscriptionItems.get(x))) {

                    if (list.get(j).getPurchaseState() == 1) {

                        if (!verifySignature(list.get(j).getOriginalJson(), list.get(j).getSignature())) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // New subscriptions must be acknowledged; the
                            // SubscribeAcknowledgeListener gets the index, and this path writes no
                            // flag.
                            if (!list.get(j).isAcknowledged()) {


                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(list.get(j).getPurchaseToken())
                                        .build();

                                // A separate listener class from the one used for non-consumables,
                                // given the index into Config.subscriptionItems.
                                SubscribeAcknowledgeListener listener =
                                        new SubscribeAcknowledgeListener(this, x);

                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);


                            } else {
                                // Acknowledged and not yet flagged: set the flag once on the UI
                                // thread, toast and refresh; if already flagged, nothing happens.
                                if (!isSubscribed(Config.subscriptionItems.get(x))) {
                                    int itemIndex = x;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            applySubscriptionFlag(Config.subscriptionItems.get(itemIndex), true);
                                            Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(itemIndex) + " is Subscribed.", Toast.LENGTH_SHORT).show();
                                            updatePriceViews();
                                        }
                                    });
                                }
                            }
                        }

                    } else if (list.get(j).getPurchaseState() == 2) {
                        int itemIndex = x;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(itemIndex) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (list.get(j).getPurchaseState() == 0) {
                        // Unspecified state revokes the subscription flag and refreshes the price
                        // views.
                        int itemIndex = x;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applySubscriptionFlag(Config.subscriptionItems.get(itemIndex), false);
                                Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(itemIndex) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                                updatePriceViews();
                            }
                        });

                    }

                }
            }
        }
    }


    public final void queryProductDetails() {

        // Builds one "subs" product entry per subscription ID; an empty Config list makes an empty
        // product list for the request.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String item : Config.subscriptionItems) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(item)
                            .setProductType("subs")
                            .build());
        }

        // The request lists only subscription products, since this batch is read through
        // getSubscriptionOfferDetails.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // The response arrives asynchronously; prices are stored in the static fields and the
        // views are refreshed on the UI thread.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                  List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (productDetailsList.size() > 0) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    // Only the monthly and yearly IDs set a price; other
                                    // subscription IDs in the response are ignored.
                                    if (productDetails.getProductId().equals(Config.monthlyItem)) {
                                        // Takes the formatted price of the first pricing phase of
                                        // the first offer, whatever that phase is, so the shown
                                        // text depends on the order of the offers and phases.
                                        priceMonthly = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    } else if (productDetails.getProductId().equals(Config.yearlyItem)) {
                                        priceYearly = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    }
                                }
                                // Posted to the UI thread because TextViews may only be changed
                                // there; runOnUiThread runs at once if already on it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePriceViews();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Purchase Items not Found", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
        );


        // Consumables and non-consumables go into one "inapp" request, with consumables first,
        // though the order does not change the result.
        List<QueryProductDetailsParams.Product> productList2 = new ArrayList<>();
        for (String item : Config.consumableItems) {
            productList2.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType("inapp")
                    .build());
        }

        // Non-consumables are added too, but only unitItem1 and unitItem2 map to a displayed price
        // below.
        for (String item : Config.nonConsumableItems) {
            productList2.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item)
                    .setProductType("inapp")
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams2 =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList2)
                        .build();

        // A second independent request; it and the subscription request can each finish first, and
        // each refreshes all four views.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams2,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                  List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (productDetailsList.size() > 0) {
                                for (ProductDetails productDetails : productDetailsList) {
                                    // getOneTimePurchaseOfferDetails gives the single price of a
                                    // one-time product; other IDs in the response leave all prices
                                    // untouched.
                                    if (productDetails.getProductId().equals(Config.unitItem1)) {
                                        priceUnit1 = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    } else if (productDetails.getProductId().equals(Config.unitItem2)) {
                                        priceUnit2 = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePriceViews();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Purchase Items not Found", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
        );
    }


    /**
     * Receives results of purchase flows started on billingClient; the list is checked for null
     * before use, which only the OK branch needs.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            // The same list goes to both processors; each acts only on products in its own Config
            // lists, so in-app and subscription purchases can be mixed.
            processInappPurchases(list);
            processSubscriptionPurchases(list);


        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // item already owned: re-check the existing purchases

            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {


                            // Only processes what is returned; unlike the startup query, no flags
                            // are cleared for items that are missing.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list.size() > 0) {
                                    processInappPurchases(list);
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();

                                    }
                                });

                            }
                        }
                    });

            // Re-reads subscriptions as well, since the already-owned product type is not
            // distinguished here.
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("subs")
                            .build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list.size() > 0) {
                                    processSubscriptionPurchases(list);
                                }

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), " Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    });

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // user canceled
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Purchase Canceled", Toast.LENGTH_SHORT).show();

                }
            });

        } else {
            // Every other response code gets a generic toast with the debug message; no state
            // changes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Writes a per-product boolean keyed by the product ID with commit, which writes synchronously
     * and returns only when done.
     */
    public final void applyPurchaseFlag(String id, boolean flag) {
        getEditor().putBoolean(id, flag).commit();
    }


    /**
     * Uses the same file and key space as applyPurchaseFlag, so a subscription ID and a product ID
     * that are equal share one flag.
     */
    public final void applySubscriptionFlag(String id, boolean flag) {
        getEditor().putBoolean(id, flag).commit();
    }


    /**
     * Missing keys read as false, so a product is unowned until a flag is written.
     */
    public final boolean isPurchased(String id) {
        return getBillingPrefs().getBoolean(id, false);
    }


    /**
     * Reads the same boolean as isPurchased; the two differ only in name.
     */
    public final boolean isSubscribed(String id) {
        return getBillingPrefs().getBoolean(id, false);
    }


    /**
     * The same "billing" file that getEditor writes, so reads see the committed flags and counts.
     */
    public final SharedPreferences getBillingPrefs() {
        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
    }


    /**
     * Returns whether Security.verifyPurchase accepts the purchase JSON and signature against
     * Config.publicKey; an IOException is turned into false.
     */
    public final boolean verifySignature(String msg, String sign) {
        boolean flag = false;
        try {
            return Security.verifyPurchase(Config.publicKey, msg, sign);
        } catch (IOException ex) {
            return flag;
        }
    }


    /**
     * Returns a fresh editor each call, so every flag or count write is committed on its own.
     */
    public final SharedPreferences.Editor getEditor() {
        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE).edit();
    }


    /**
     * Counts share the "billing" file with the boolean flags; a missing key reads as 0.
     */
    public final int getPurchaseCount(String id) {
        return getBillingPrefs().getInt(id, 0);
    }


    /**
     * Stores a count under the product ID with commit; writing an int to a key already holding a
     * boolean would replace it.
     */
    public final void savePurchaseCount(String id, int i) {
        getEditor().putInt(id, i).commit();
    }


    /**
     * Static forwarders from here on take the activity explicitly and call the matching instance
     * member, letting other classes given the activity reach it.
     */
    public static int readPurchaseCount(UnlockAdsActivity activity, String id) {
        return activity.getPurchaseCount(id);
    }


    public static void writePurchaseCount(UnlockAdsActivity activity, String id, int i) {
        activity.savePurchaseCount(id, i);


    }


    public static BillingClient getBillingClient(UnlockAdsActivity activity) {
        return activity.billingClient;
    }

    public static void queryProductDetails(UnlockAdsActivity activity) {
        activity.queryProductDetails();
    }

    public static void applyPurchaseFlag(UnlockAdsActivity activity, String id, boolean flag) {
        activity.applyPurchaseFlag(id, flag);
    }

    /**
     * Price setters assign the static field and return the new value, so the caller can use it in
     * the same expression.
     */
    public static String setPriceUnit1(String val) {
        priceUnit1 = val;
        return priceUnit1;
    }

    public static String setPriceUnit2(String val) {
        priceUnit2 = val;
        return priceUnit2;
    }


    public static void applySubscriptionFlag(UnlockAdsActivity activity, String id,
                                             boolean flag) {
        activity.applySubscriptionFlag(id, flag);
    }

    public static void updatePriceViews(UnlockAdsActivity activity) {
        activity.updatePriceViews();
    }

    public static String setPriceMonthly(String val) {
        priceMonthly = val;
        return priceMonthly;
    }

    public static String setPriceYearly(String val) {
        priceYearly = val;
        return priceYearly;
    }

    /**
     * Copies the four static prices into the views; it must run on the UI thread and after
     * initViews, and empty prices show as blank text.
     */
    public final void updatePriceViews() {

        // ASSIGN VALUES
        tvPriceMonthly.setText(priceMonthly);
        tvPriceYearly.setText(priceYearly);

        tvPriceUnit1.setText(priceUnit1);
        tvPriceUnit2.setText(priceUnit2);
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection before the activity goes away; the null check covers
        // destruction before setupBillingClient ran.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }


}
