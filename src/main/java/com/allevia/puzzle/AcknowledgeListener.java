package com.allevia.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Passes a confirmed acknowledgement of a non-consumable to the UI thread; on failure the flag is
 * left unchanged.
 */
public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

        public final Select_category owner;
        public final int index;

        public AcknowledgeListener (Select_category owner, int index) {
            this.owner = owner;
            this.index = index;
        }
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
            owner.runOnUiThread(new AcknowledgeUiUpdater(AcknowledgeListener.this));
            }
         }

}
