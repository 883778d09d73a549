package com.allevia.islamicarts.puzzle;

import android.widget.Toast;

/**
 * Runs on the UI thread after a successful consume and adds 1 to the consumable's stored count,
 * for example 2 becomes 3.
 */
public class ConsumeRunnable implements Runnable {

    public final  ConsumeListener l;

    public ConsumeRunnable(ConsumeListener listener){
        l = listener;
    }

    @Override
    public void run() {
        int count = UnlockAdsActivity.readPurchaseCount(l.activity, Config.consumableItems.get(l.index));

        count++;

        UnlockAdsActivity.writePurchaseCount(l.activity, Config.consumableItems.get(l.index), count);

        Toast.makeText(l.activity.getApplicationContext(), "Item " + Config.consumableItems.get(l.index) + " Consumed", Toast.LENGTH_SHORT).show();

        l.activity.updatePriceViews();
    }
}
