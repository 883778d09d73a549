package com.allevia.islamicarts.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Acknowledge callback for a non-consumable; ownership is recorded only on success.
 * Acknowledge callback for non-consumables. On any code other than 0 it does nothing, so the flag
 * stays unset.
 */
public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final Select_category category;
    public final UnlockAdsActivity activity;
    public final int index;
    public AcknowledgeListener(Select_category category, int index) {
        this.category = category;
        this.activity = null;
        this.index = index;
    }

    public AcknowledgeListener(UnlockAdsActivity activity , int index){
        this.category = null;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (category != null) {
                category.runOnUiThread(new AcknowledgeRunnable(this));
            } else {
                activity.runOnUiThread(new AcknowledgeRunnable(this));
            }
        }
    }
}
