/*
 * Stand-in for com.android.billingclient.api.PurchasesUpdatedListener (Google Play Billing Library 5/6, not served by
 * Maven Central): real name and signature; see BillingClient for the stand-in's behaviour.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when no purchase was made (e.g. USER_CANCELED). */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
