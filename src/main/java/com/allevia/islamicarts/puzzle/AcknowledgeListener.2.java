package com.allevia.islamicarts.puzzle;

import b.c.a.a.a_2;

import com.android.billingclient.api.BillingResult;

/**
 * Acknowledge callback for non-consumables. On any code other than 0 it does nothing, so the flag
 * stays unset.
 */
public class AcknowledgeListener implements a_2 {

    public final UnlockAdsActivity activity;
    public final int index ;

    public AcknowledgeListener(UnlockAdsActivity activity , int index){
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void a(BillingResult billingResult) {
        if (billingResult.b() == 0) {
            activity.runOnUiThread(new AcknowledgeRunnable(this));
        }
    }
}
