package com.allevia.islamicarts.puzzle;

import b.c.a.a.d_2;

import com.android.billingclient.api.BillingResult;

/**
 * Consume callback for the consumable at index; anything other than code 0 is silently dropped.
 */
public class ConsumeListener implements d_2 {
    public final Select_category category;
    public final int index;
    public ConsumeListener(Select_category category, int index) {
            this.category = category;
            this.index = index;
    }

    @Override
    public void g(BillingResult billingResult, String s) {
            if (billingResult.b() == 0) {
                category.runOnUiThread(new ConsumeRunnable(this));
            }
    }
}
