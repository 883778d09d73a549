package com.allevia.islamicarts.puzzle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Consume callback for the consumable at index; anything other than code 0 is silently dropped.
 * Consume callback. It posts to the UI thread only on code 0, so failed consumes leave the count
 * unchanged.
 */
public class ConsumeListener implements ConsumeResponseListener {
    public final Select_category category;
    public final UnlockAdsActivity activity;
    public final int index;
    public ConsumeListener(Select_category category, int index) {
            this.category = category;
            this.activity = null;
            this.index = index;
    }

    public ConsumeListener(UnlockAdsActivity activity , int index){
        this.category = null;
        this.activity = activity;
        this.index = index;
    }


    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (category != null) {
                    category.runOnUiThread(new ConsumeRunnable(this));
                } else {
                    activity.runOnUiThread(new ConsumeRunnable(this));
                }
            }
    }
}
