package com.allevia.islamicarts.puzzle;

import b.c.a.a.a_2;

import com.android.billingclient.api.BillingResult;

/**
 * Acknowledge callback for a non-consumable; ownership is recorded only on success.
 */
public class AcknowledgeListener implements a_2 {
    public final Select_category category;
    public final int index;
    public AcknowledgeListener(Select_category category, int index) {
        this.category = category;
        this.index = index;
    }

    @Override
    public void a(BillingResult billingResult) {
        if (billingResult.b() == 0) {
            category.runOnUiThread(new AcknowledgeRunnable(this));
        }
    }
}
