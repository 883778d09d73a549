package com.allevia.islamicarts.puzzle;

import b.c.a.a.a_2;

import com.android.billingclient.api.BillingResult;

/**
 * Acknowledge callback for subscriptions. It sets the flag only on code 0, and index points into
 * subscriptionItems.
 */
public class SubscribeAcknowledgeListener implements a_2 {

    public final UnlockAdsActivity activity;
    public final int index ;

    public SubscribeAcknowledgeListener(UnlockAdsActivity activity , int index){
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void a(BillingResult billingResult) {
        if (billingResult.b() == 0) {
            activity.runOnUiThread(new SubscribeAcknowledgeRunnable(this));
        }
    }
}
