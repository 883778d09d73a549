package com.allevia.puzzle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Carries the activity and the consumable index so the result can update that product's count.
 */
public class ConsumeListener implements ConsumeResponseListener {
    public final UnlockAdsActivity activity;
    public final int index;

    public ConsumeListener(UnlockAdsActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // Failed consumes are ignored silently, and the purchase stays unconsumed until it is
        // handled again.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            activity.runOnUiThread(new ConsumeToastRunnable(this));
        }
    }
}
