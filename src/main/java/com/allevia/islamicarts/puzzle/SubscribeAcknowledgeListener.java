package com.allevia.islamicarts.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Acknowledge callback for a subscription; a failed acknowledge leaves the flag unchanged.
 * Acknowledge callback for subscriptions. It sets the flag only on code 0, and index points into
 * subscriptionItems.
 */
public class SubscribeAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final Select_category category;
    public final UnlockAdsActivity activity;
    public final int index;
    public SubscribeAcknowledgeListener(Select_category category, int index) {
        this.category = category;
        this.activity = null;
        this.index = index;
    }

    public SubscribeAcknowledgeListener(UnlockAdsActivity activity , int index){
        this.category = null;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (category != null) {
                category.runOnUiThread(new SubscribeAcknowledgeRunnable(this));
            } else {
                activity.runOnUiThread(new SubscribeAcknowledgeRunnable(this));
            }
        }
    }
}
