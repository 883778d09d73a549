package com.allevia.islamicarts.puzzle;

import android.widget.Toast;

/**
 * Runs on the UI thread after a successful acknowledge, marking the non-consumable at index as
 * purchased.
 */
public class AcknowledgeRunnable implements Runnable {

    public final AcknowledgeListener l;

    public AcknowledgeRunnable(AcknowledgeListener listener){
        l = listener;
    }

    @Override
    public void run() {

        l.activity.applyPurchaseFlag(Config.nonConsumableItems.get(l.index), true);

        Toast.makeText(l.activity.getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(l.index) + " is Purchased", Toast.LENGTH_SHORT).show();

        l.activity.updatePriceViews();

    }
}
