/*
 * Receives the answer to a subscription acknowledge request for the item at index in
 * Config.subscriptionItems. Only an OK response posts SubscriptionAcknowledgeRunnable to the main
 * thread, which records the subscription. Any other code does nothing, so the stored flag stays as
 * it was.
 */
package com.allevia.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class SubscriptionAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final UnlockAdsActivity activity;
    public final int index;

    public SubscriptionAcknowledgeListener(UnlockAdsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)  {
            activity.runOnUiThread(new SubscriptionAcknowledgeRunnable(this));
        }
    }
}
