package com.allevia.puzzle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Credits a consumable on the UI thread once Play confirms consumption; failed consumption gives
 * nothing.
 */
public class ConsumeListener implements ConsumeResponseListener {

    public final Select_category owner;
    public final int index;

    public ConsumeListener(Select_category owner, int index) {
        this.owner = owner;
        this.index = index;
    }
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
        owner.runOnUiThread(new ConsumeUiUpdater(ConsumeListener.this));
        }
    }
}
