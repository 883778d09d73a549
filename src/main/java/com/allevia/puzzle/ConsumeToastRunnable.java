/*
 * Given a ConsumeListener's activity and its index into Config.consumableItems, raises that item's
 * stored count by one, shows a toast and refreshes the price views. Example: a stored count of 2
 * becomes 3, and an item never counted reads as 0 and becomes 1.
 */
package com.allevia.puzzle;

import android.widget.Toast;

public class ConsumeToastRunnable implements Runnable {
    public final ConsumeListener listener;

    public ConsumeToastRunnable(ConsumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int incCount = UnlockAdsActivity.readCount(listener.activity,Config.consumableItems.get(listener.index));
        incCount++;
        UnlockAdsActivity.saveCount(listener.activity,Config.consumableItems.get(listener.index),incCount);

        Toast.makeText(listener.activity.getApplicationContext(),"Item " + Config.consumableItems.get(listener.index) + " Consumed",Toast.LENGTH_SHORT).show();

        UnlockAdsActivity.refreshPriceViews(listener.activity);
    }
}
