package com.allevia.islamicarts.puzzle;

import b.c.a.a.d_2;

import com.android.billingclient.api.BillingResult;

/**
 * Consume callback. It posts to the UI thread only on code 0, so failed consumes leave the count
 * unchanged.
 */
public class ConsumeListener implements d_2 {


    public final UnlockAdsActivity activity;
    public final int index ;

    public ConsumeListener(UnlockAdsActivity activity , int index){
        this.activity = activity;
        this.index = index;
    }


    @Override
    public void g(BillingResult billingResult, String s) {
        if (billingResult.b() == 0) {
            activity.runOnUiThread(new ConsumeRunnable(this));
        }
    }
}
