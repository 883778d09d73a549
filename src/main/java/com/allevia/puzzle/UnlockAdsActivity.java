/*
 * Shows subscription and one-time product prices and keeps a local record of what the user owns,
 * as flags and counts in the "billing" shared preferences. onCreate binds four price views and
 * opens a BillingClient connection. Once setup succeeds, it fetches product details to fill the
 * static price strings and queries existing in-app and subscription purchases. Purchases from
 * those queries or from onPurchasesUpdated pass through handleInAppPurchases and
 * handleSubscriptions, which verify signatures and then consume, acknowledge or record each item
 * by its index in the Config lists. Results reach the UI through runOnUiThread, and the listener
 * and runnable classes call back in through the static helpers.
 */
package com.allevia.puzzle;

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
 * Registered as the BillingClient's PurchasesUpdatedListener in startBillingConnection, so results
 * of purchase flows arrive in onPurchasesUpdated.
 */
public class UnlockAdsActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Assigned in bindViews from the activity_unlock_all layout. updatePriceViews writes to all
     * four, so it cannot run before onCreate has bound them.
     */
    public TextView yearlyView,monthlyView;
    public TextView unit1View,unit2View;
    /**
     * The four price strings are static, so they outlive one activity instance. A new instance
     * shows the last fetched prices as soon as startBillingConnection calls updatePriceViews,
     * before its own query answers. They stay empty until a details response sets them in this
     * process.
     */
    public static String unit1Price = "";
    public static String unit2Price = "";
    public static String monthlyPrice = "";
    public static String yearlyPrice = "";
    /**
     * Built in startBillingConnection and null before that, which is why onDestroy checks it.
     */
    public BillingClient billingClient;
    public MutableLiveData liveData =new MutableLiveData();

    /**
     * Reads the same "billing" preferences as isPurchased, keyed by the subscription product id.
     * Returns false when the key was never written.
     */
    private boolean isSubscribed(String subs){

        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE).getBoolean(subs,false);

    }

    private void bindViews(){
        monthlyView=findViewById(R.id.price_monthly);
        yearlyView=findViewById(R.id.price_yearly);
        unit1View=findViewById(R.id.price_unit1);
        unit2View=findViewById(R.id.price_unit2);
    }

    /**
     * Number of times a consumable has been counted, or 0 if the key was never written.
     * ConsumeToastRunnable reads it through readCount, adds one and writes it back through
     * saveCount.
     */
    public final int getCount(final String item){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
        int count = pref.getInt(item,0);
        return count;
    }

    /**
     * True only if a true flag was stored for this product id. A missing key reads as false, so an
     * item never seen counts as not owned.
     */
    public final boolean isPurchased(final String item){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
        boolean isbuy=false;
        isbuy= pref.getBoolean(item,false);
        return isbuy;
    }

    /**
     * Each call opens a fresh editor on the shared "billing" file, so each write method below
     * changes only its one key.
     */
    public final SharedPreferences.Editor getPrefsEditor(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * commit writes synchronously before returning, so a read made right after, such as the
     * isPurchased check in handleInAppPurchases, sees the new value.
     */
    public final void writeCount(String item,int val){
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putInt(item, val).commit();
    }

    /**
     * Purchased and subscribed flags live in one key space keyed only by product id, and this
     * method and writeSubscribed store the same way.
     */
    public final void writePurchased(String item,boolean enable){
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putBoolean(item, enable).commit();
    }

    public final void writeSubscribed(String item,boolean enable){
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putBoolean(item, enable).commit();
    }

    /**
     * Touches views, so it must run on the main thread after bindViews. Every caller here reaches
     * it either through runOnUiThread or from onCreate via startBillingConnection.
     */
    public final void updatePriceViews(){
        monthlyView.setText(monthlyPrice);
        yearlyView.setText(yearlyPrice);
        unit1View.setText(unit1Price);
        unit2View.setText(unit2Price);
    }

    /**
     * Checks the purchase's original JSON against its signature with the public key from Config.
     * An IOException from Security is caught and leaves the result false, so that purchase is
     * treated as invalid by every caller.
     */
    public final boolean verifySignature(String bund, String sig){
        boolean verified = false;
        try {
            verified = Security.verifyPurchase (Config.base64PublicKey, bund, sig);
        } catch (IOException ex) {
        }
        return verified;
    }

    /**
     * Matches each purchase against every consumable id, then every non-consumable id, by index. A
     * purchase whose products include several configured ids is handled once per match. A
     * PURCHASED purchase with a bad signature only shows an error toast, and nothing is stored or
     * consumed.
     */
    public void handleInAppPurchases(List<Purchase> purchases ){
        for (int j = 0; j< purchases.size(); j++){
            for (int i = 0; i< Config.consumableItems.size(); i++) {
                if (purchases.get(j).getProducts().contains(Config.consumableItems.get(i))) {
                    if(purchases.get(j).getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
                        if (!verifySignature(purchases.get(j).getOriginalJson(), purchases.get(j).getSignature())) {

                            runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Consuming clears the purchase on the store side so the same item can
                            // be bought again. The stored count is raised later in
                            // ConsumeToastRunnable, not here.
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchases.get(j).getPurchaseToken())
                                            .build();

                            // Carries the index i rather than the product id, so the callback
                            // looks the id up again in Config.consumableItems.
                            ConsumeListener listener = new ConsumeListener(this,i);

                            billingClient.consumeAsync(consumeParams, listener);
                        }

                    }
                    else if(purchases.get(j).getPurchaseState() == Purchase.PurchaseState.PENDING){

                        // A final copy of i is needed because the anonymous Runnable can capture
                        // only effectively final locals, and i changes with the loop.
                        final int indexforRunnable = i;
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.consumableItems.get(indexforRunnable) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else if(purchases.get(j).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){

                        // For consumables, an unknown state only shows a toast and refreshes the
                        // views. No count is changed.
                        final int indexforRunnable = i;
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.consumableItems.get(indexforRunnable) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                                updatePriceViews();
                            }
                        });
                    }

                }
            }

            // Non-consumables take the acknowledge path instead of consume. An unacknowledged
            // purchase is acknowledged, and an already acknowledged one is recorded locally if its
            // flag is still false.
            for (int i = 0; i< Config.nonConsumableItems.size(); i++) {
                if (purchases.get(j).getProducts().contains(Config.nonConsumableItems.get(i))) {
                    if(purchases.get(j).getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
                        if (!verifySignature(purchases.get(j).getOriginalJson(), purchases.get(j).getSignature())) {

                            runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else if (!purchases.get(j).isAcknowledged()) {

                            // Play refunds purchases that stay unacknowledged, so this is sent
                            // before anything is stored. The purchased flag is written by
                            // AcknowledgeToastRunnable, which works from this listener's activity
                            // and index.
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchases.get(j).getPurchaseToken())
                                            .build();

                            AcknowledgeListener listener = new AcknowledgeListener(this,i);
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);


                        }
                        else {
                            // The isPurchased check skips the write and toast for an item already
                            // recorded. Without it, every re-query of owned purchases would repeat
                            // the message.
                            if (!isPurchased( Config.nonConsumableItems.get(i))) {

                                final int indexforRunnable =i;
                                runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                    @Override
                                    public void run() {

                                        savePurchased(UnlockAdsActivity.this, Config.nonConsumableItems.get(indexforRunnable),true);
                                        Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(indexforRunnable) + " is Purchased.", Toast.LENGTH_SHORT).show();
                                        updatePriceViews();
                                    }
                                });
                            }
                        }
                    }else if(purchases.get(j).getPurchaseState() == Purchase.PurchaseState.PENDING){
                        final int indexforRunnable = i;
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(indexforRunnable) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if(purchases.get(j).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){

                        final int indexforRunnable = i;
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                // Unlike the consumable branch, an unknown state clears the stored
                                // flag, so the item shows as not owned until a later query sets it
                                // again.
                                savePurchased(UnlockAdsActivity.this, Config.nonConsumableItems.get(indexforRunnable),false);
                                Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(indexforRunnable) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                                updatePriceViews();
                            }
                        });
                    }

                }
            }

        }
    }

    /**
     * Same shape as the non-consumable half of handleInAppPurchases, but over
     * Config.subscriptionItems. It writes subscribed flags and acknowledges through
     * SubscriptionAcknowledgeListener.
     */
    public void handleSubscriptions(List<Purchase> purchases ){
        for (int j = 0; j< purchases.size(); j++){

            for (int i = 0; i< Config.subscriptionItems.size(); i++) {
                if (purchases.get(j).getProducts().contains(Config.subscriptionItems.get(i))) {
                    if(purchases.get(j).getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
                        if (!verifySignature(purchases.get(j).getOriginalJson(), purchases.get(j).getSignature())) {

                            runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else if (!purchases.get(j).isAcknowledged()) {

                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchases.get(j).getPurchaseToken())
                                            .build();

                            // On an OK response, SubscriptionAcknowledgeListener posts
                            // SubscriptionAcknowledgeRunnable, which stores the subscribed flag.
                            // On any other code, the flag is left untouched.
                            SubscriptionAcknowledgeListener listener = new SubscriptionAcknowledgeListener(this,i);
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                        }
                        else {
                            // Prevents a repeated write and toast for a subscription already
                            // recorded as active.
                            if (!isSubscribed(Config.subscriptionItems.get(i))) {

                                final int indexforRunnable = i;
                                runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                    @Override
                                    public void run() {

                                        saveSubscribed(UnlockAdsActivity.this, Config.subscriptionItems.get(indexforRunnable), true);
                                        Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(indexforRunnable) + " is Subscribed.", Toast.LENGTH_SHORT).show();
                                        updatePriceViews();
                                    }
                                });
                            }
                        }
                    }else if(purchases.get(j).getPurchaseState() == Purchase.PurchaseState.PENDING){

                        final int indexforRunnable = i;
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(indexforRunnable) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if(purchases.get(j).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){

                        final int indexforRunnable = i;
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                // An unknown state clears the subscribed flag, mirroring the
                                // non-consumable branch.
                                saveSubscribed(UnlockAdsActivity.this, Config.subscriptionItems.get(indexforRunnable),false);
                                Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(indexforRunnable) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
                                updatePriceViews();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Called from onCreate after bindViews. It builds a new client each time, and all querying
     * waits for the asynchronous setup callback.
     */
    public final void startBillingConnection() {
        // enablePendingPurchases lets purchases arrive in the PENDING state, which the handlers
        // answer with a toast. setListener(this) routes purchase flow results to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(UnlockAdsActivity.this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Queries are made only after an OK setup result, since the client cannot serve
                // them before the connection is ready. A failed setup shows nothing and sends no
                // queries.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    // Price details and the two purchase queries are all asynchronous, so their
                    // callbacks can complete in any order.
                    queryProductDetails();
                    /**
                     * Check if there is any purchases or not and findout if it is InApp or Suscription
                     * Process the Purchases
                     */
                    getClient(UnlockAdsActivity.this).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // handleInAppPurchases runs first to consume, acknowledge or
                                // report each purchase. The reconciliation below then rewrites
                                // every non-consumable flag from this same list.
                                if (list.size()>0) {
                                    handleInAppPurchases(list);
                                }

                                // Collects the non-consumable indices seen in this list so the
                                // loop after can clear every flag that was not seen.
                                List<Integer> indexOfInApp= new ArrayList<>();

                                if(list.size()>0) {
                                    for (int i = 0; i< list.size(); i++){

                                        // If a purchase holds several non-consumable ids, the last
                                        // match wins. The index check below keeps only ids found
                                        // in Config.nonConsumableItems, so consumable purchases
                                        // add nothing here.
                                        String sku = "";
                                        for(int j = 0; j< Config.nonConsumableItems.size(); j++){

                                            if (list.get(i).getProducts().contains(Config.nonConsumableItems.get(j))){
                                                sku = Config.nonConsumableItems.get(j);
                                            }
                                        }
                                        int index = Config.nonConsumableItems.indexOf(sku);

                                        if(index>-1) {
                                            indexOfInApp.add(index);
                                            // Only a verified PURCHASED state sets the flag.
                                            // PENDING, UNSPECIFIED or a failed signature clears
                                            // it.
                                            if(list.get(i).getPurchaseState() ==  Purchase.PurchaseState.PURCHASED
                                                    && verifySignature(list.get(i).getOriginalJson(), list.get(i).getSignature())){

                                                savePurchased(UnlockAdsActivity.this, Config.nonConsumableItems.get(index),true);

                                            }else{
                                                savePurchased(UnlockAdsActivity.this, Config.nonConsumableItems.get(index),false);
                                            }
                                        }
                                    }

                                    // Example: with two non-consumables and one verified purchase
                                    // of the second, indexOfInApp is [1]. Item 1 was stored true
                                    // above, and this loop stores item 0 false. indexOf takes an
                                    // Object, so i is boxed and matched by value, not position.
                                    for(int i = 0; i< Config.nonConsumableItems.size(); i++){

                                        if(indexOfInApp.indexOf(i)==-1){
                                            savePurchased(UnlockAdsActivity.this, Config.nonConsumableItems.get(i),false);
                                        }

                                    }

                                }else{
                                    // An empty result means no in-app item is owned, so every
                                    // non-consumable flag is cleared.
                                    for(int i = 0; i< Config.nonConsumableItems.size(); i++){
                                        savePurchased(UnlockAdsActivity.this, Config.nonConsumableItems.get(i),false);
                                    }
                                }
                            }
                            else {
                                runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                    @Override
                                    public void run() {
                                        // Shows the store's debug message for the failed query.
                                        // The stored flags are left as they were.
                                        Toast.makeText(getApplicationContext()," Error " +billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });


                    // Mirrors the INAPP query above for subscriptions. It runs
                    // handleSubscriptions, then rewrites every subscribed flag, so a lapsed
                    // subscription missing from the list is cleared.
                    getClient(UnlockAdsActivity.this).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (list.size()>0) {
                                    handleSubscriptions(list);
                                }

                                List<Integer> indexOfSubs= new ArrayList<>();
                                if(list.size()>0) {
                                    for (int i = 0; i< list.size(); i++){
                                        String sku = "";
                                        for(int j = 0; j< Config.subscriptionItems.size(); j++){

                                            if (list.get(i).getProducts().contains( Config.subscriptionItems.get(j))){
                                                sku = Config.subscriptionItems.get(j);
                                            }
                                        }
                                        // As with in-app items, only an id found in
                                        // Config.subscriptionItems gets an index, and the last
                                        // matching id wins.
                                        int index = Config.subscriptionItems.indexOf(sku);
                                        if(index>-1) {
                                            indexOfSubs.add(index);
                                            if(list.get(i).getPurchaseState() ==  Purchase.PurchaseState.PURCHASED
                                                    && verifySignature(list.get(i).getOriginalJson(), list.get(i).getSignature())){
                                                saveSubscribed(UnlockAdsActivity.this, Config.subscriptionItems.get(index),true);
                                            }else{
                                                saveSubscribed(UnlockAdsActivity.this, Config.subscriptionItems.get(index),false);
                                            }
                                        }
                                    }

                                    // Example: with a monthly and a yearly id and only the yearly
                                    // one returned, indexOfSubs holds the yearly index. The
                                    // monthly flag is then stored false here.
                                    for(int i = 0; i< Config.subscriptionItems.size(); i++){
                                        if(indexOfSubs.indexOf(i)==-1){
                                            saveSubscribed(UnlockAdsActivity.this, Config.subscriptionItems.get(i),false);
                                        }
                                    }

                                }else{
                                    // No subscription is returned, so every subscribed flag is
                                    // cleared.
                                    for(int i = 0; i< Config.subscriptionItems.size(); i++){
                                        saveSubscribed(UnlockAdsActivity.this, Config.subscriptionItems.get(i),false);
                                    }
                                }
                            }
                            else {
                                runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext()," Error " +billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });

                }

            }
            // Only shows a toast. The client is not rebuilt or reconnected here, so later queries
            // depend on a new call to startBillingConnection.
            @Override
            public void onBillingServiceDisconnected() {

                runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Service Disconnected ",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Runs right after startConnection returns, before any callback answers. It shows the
        // static prices as they stand: empty on first launch, or the last fetched values.
        updatePriceViews();

    }

    /**
     * Sends two requests, because the billing library requires a single product type per request:
     * SUBS for subscriptionItems, and INAPP for consumable plus non-consumable items.
     */
    public final void queryProductDetails() {
        /**
         * Query the Various Subscriptions and InApp Purchases
         */

        List<QueryProductDetailsParams.Product> subsList=new ArrayList<>();
        for(String s: Config.subscriptionItems){
            subsList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(s).setProductType(BillingClient.ProductType.SUBS).build());
        }

        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder().setProductList(subsList);

        QueryProductDetailsParams queryProductDetailsParams = queryProductDetailsParamsBuilder.build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //success
                    if (productDetailsList.size()>0) {

                        for (ProductDetails productDetails : productDetailsList) {

                            // Only the monthly and yearly ids set a price, and other subscription
                            // ids are ignored. The price shown is the first pricing phase of the
                            // first offer.
                            if (productDetails.getProductId().equals(Config.monthlySubscription)) {
                                setMonthlyPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            } else if (productDetails.getProductId().equals(Config.yearlySubscription)) {
                                setYearlyPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            }
                        }

                        // The static setters need no view access. Only the view refresh is sent to
                        // the main thread.
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                updatePriceViews();
                            }
                        });
                    }
                    else {
                        // An OK response with an empty list leaves the prices unchanged and shows
                        // a not-found toast.
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Purchase Items not Found",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {

                    runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext()," Error " +billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Consumables and non-consumables are both INAPP products, so they share this one request.
        List<QueryProductDetailsParams.Product> inAppList= new ArrayList<>();
        for(String s: Config.consumableItems){
            inAppList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(s).setProductType(BillingClient.ProductType.INAPP).build());
        }
        for(String s: Config.nonConsumableItems){
            inAppList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(s).setProductType(BillingClient.ProductType.INAPP).build());
        }
        queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder().setProductList(inAppList);

        queryProductDetailsParams = queryProductDetailsParamsBuilder.build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList ) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    if (productDetailsList.size()>0) {
                         for (ProductDetails productDetails : productDetailsList) {
                            // Only unit1Product and unit2Product set a price.
                            // getOneTimePurchaseOfferDetails gives the single price of an INAPP
                            // product.
                            if (productDetails.getProductId().equals(Config.unit1Product)) {
                                setUnit1Price(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            } else if (productDetails.getProductId().equals(Config.unit2Product)) {
                                setUnit2Price(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            }
                        }

                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                updatePriceViews();
                            }
                        });

                    }
                    else {
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Purchase Items not Found",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {

                    runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext()," Error " +billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // The same list goes to both handlers, and each acts only on products in its own Config
        // lists. A null list with an OK code fails this test and falls through to the final error
        // toast.
        if ((billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) && (list != null)) {
            handleInAppPurchases(list);
            handleSubscriptions(list);
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED means the store still holds a purchase of that item. Re-querying
            // both types lets the handlers consume, acknowledge or record it. Unlike the startup
            // queries, these do not clear flags for items missing from the result.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (list.size()>0) {
                            handleInAppPurchases(list);
                        }
                    }
                    else {
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext()," Error " +billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (list.size()>0) {
                            handleSubscriptions(list);
                        }
                    }
                    else {
                        runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext()," Error " +billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {

            // A cancel changes no stored state and only tells the user.
            runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"Purchase Canceled",Toast.LENGTH_SHORT).show();
                }
            });

        } else {

            runOnUiThread(new Runnable() {//UI Thread for callback and update will run on UI Thread
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * bindViews must come before startBillingConnection, because that method calls
     * updatePriceViews on the bound views before returning.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_all);
        bindViews();
        startBillingConnection();
    }

    @Override
    public void onDestroy() {
        // billingClient is null only if onCreate never reached startBillingConnection. Ending the
        // connection releases the client bound to this instance.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * The static helpers take the activity explicitly, so the anonymous callbacks and the listener
     * and runnable classes can reach its instance methods.
     */
    public static BillingClient getClient(UnlockAdsActivity unlock) {
        return unlock.billingClient;
    }

    /**
     * Delegates to getCount, so an item never counted reads as 0.
     */
    public static int readCount(UnlockAdsActivity unlock,String item){
        return unlock.getCount(item);
    }

    public static void loadProductDetails(UnlockAdsActivity unlock){
        unlock.queryProductDetails();
    }

    public static void saveCount(UnlockAdsActivity unlock, String item, int val){
        unlock.writeCount(item,val);
    }

    /**
     * Used by the acknowledge runnable and the reconciliation loops to set or clear one
     * non-consumable flag.
     */
    public static void savePurchased(UnlockAdsActivity unlock,String item,boolean enable){
        unlock.writePurchased(item,enable);
    }

    public static void saveSubscribed(UnlockAdsActivity unlock,String item,boolean enable){
        unlock.writeSubscribed(item,enable);
    }

    public static void refreshPriceViews(UnlockAdsActivity unlock){
        unlock.updatePriceViews();
    }

    /**
     * These setters write the shared static price strings, which appear on screen only after
     * updatePriceViews runs.
     */
    public static void setUnit1Price(String unit1Price) {
        UnlockAdsActivity.unit1Price = unit1Price;
    }

    public static void setUnit2Price(String unit2Price) {
        UnlockAdsActivity.unit2Price = unit2Price;
    }

    public static void setMonthlyPrice(String price) {
        UnlockAdsActivity.monthlyPrice = price;
    }

    public static void setYearlyPrice(String price) {
        UnlockAdsActivity.yearlyPrice = price;
    }


}
