package com.allevia.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Links an acknowledge result to the non-consumable index; the index must refer to
 * Config.nonConsumableItems.
 */
public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final UnlockAdsActivity activity;
    public final int index;

    public AcknowledgeListener(UnlockAdsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // On failure nothing is stored and the purchase remains unacknowledged for the next query
        // to retry.
        if(billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)  {
            activity.runOnUiThread(new AcknowledgeToastRunnable(this));
        }
    }
}
