/*
 * Stand-in for com.android.billingclient.api.ConsumeResponseListener (Google Play Billing Library 5/6, not served by
 * Maven Central): real name and signature; see BillingClient for the stand-in's behaviour.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
