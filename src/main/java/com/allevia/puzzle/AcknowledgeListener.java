package com.allevia.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Passes a confirmed acknowledgement of a non-consumable to the UI thread; on failure the flag is
 * left unchanged.
 * Links an acknowledge result to the non-consumable index; the index must refer to
 * Config.nonConsumableItems. The owner is either Select_category or UnlockAdsActivity.
 */
public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

        public final Select_category owner;
        public final UnlockAdsActivity activity;
        public final int index;

        public AcknowledgeListener (Select_category owner, int index) {
            this.owner = owner;
            this.activity = null;
            this.index = index;
        }

        public AcknowledgeListener(UnlockAdsActivity activity, int index) {
            this.owner = null;
            this.activity = activity;
            this.index = index;
        }
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // On failure nothing is stored and the purchase remains unacknowledged for the next query
            // to retry.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (owner != null) {
            owner.runOnUiThread(new AcknowledgeUiUpdater(AcknowledgeListener.this));
                } else {
                    activity.runOnUiThread(new AcknowledgeToastRunnable(this));
                }
            }
         }

}
