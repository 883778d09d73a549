/*
 * Given an AcknowledgeListener's activity and its index into Config.nonConsumableItems, marks that
 * item purchased in the activity's stored flags, shows a toast naming the item, then refreshes the
 * price views.
 */
package com.allevia.puzzle;

import android.widget.Toast;

public class AcknowledgeToastRunnable implements Runnable {
    public final AcknowledgeListener listener;

    public AcknowledgeToastRunnable(AcknowledgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UnlockAdsActivity.savePurchased(listener.activity,Config.nonConsumableItems.get(listener.index),true);
        Toast.makeText(listener.activity.getApplicationContext(),"Purchase Item " + Config.nonConsumableItems.get(listener.index) + " is Purchased",Toast.LENGTH_SHORT).show();
        UnlockAdsActivity.refreshPriceViews(listener.activity);
    }
}
