/*
 * Receives Play's answer to a subscription acknowledgement and, only for an OK response, posts a
 * SubscribeUiUpdater to the owner's UI thread; index must address Config.subscriptionIds, and on
 * failure nothing is stored.
 */
package com.allevia.puzzle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class SubscribeAcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public final Select_category owner;
    public final int index;

    public SubscribeAcknowledgeListener (Select_category owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            owner.runOnUiThread(new SubscribeUiUpdater(SubscribeAcknowledgeListener.this));
        }
    }


}
