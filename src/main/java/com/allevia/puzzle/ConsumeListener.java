package com.allevia.puzzle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Credits a consumable on the UI thread once Play confirms consumption; failed consumption gives
 * nothing.
 * Carries the owner (Select_category or UnlockAdsActivity) and the consumable index so the result
 * can update that product's count.
 */
public class ConsumeListener implements ConsumeResponseListener {

    public final Select_category owner;
    public final UnlockAdsActivity activity;
    public final int index;

    public ConsumeListener(Select_category owner, int index) {
        this.owner = owner;
        this.activity = null;
        this.index = index;
    }

    public ConsumeListener(UnlockAdsActivity activity, int index) {
        this.owner = null;
        this.activity = activity;
        this.index = index;
    }
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Failed consumes are ignored silently, and the purchase stays unconsumed until it is
        // handled again.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (owner != null) {
        owner.runOnUiThread(new ConsumeUiUpdater(ConsumeListener.this));
            } else {
                activity.runOnUiThread(new ConsumeToastRunnable(this));
            }
        }
    }
}
