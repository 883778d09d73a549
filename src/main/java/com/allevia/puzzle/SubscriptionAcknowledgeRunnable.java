/*
 * Run on the main thread by SubscriptionAcknowledgeListener after an OK acknowledgment. Reads that
 * listener's activity and index to mark the Config.subscriptionItems entry subscribed, shows a
 * toast and refreshes the price views.
 */
package com.allevia.puzzle;

import android.widget.Toast;

public class SubscriptionAcknowledgeRunnable implements Runnable {
    public final SubscriptionAcknowledgeListener listener;

    public SubscriptionAcknowledgeRunnable(SubscriptionAcknowledgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UnlockAdsActivity.saveSubscribed(listener.activity,Config.subscriptionItems.get(listener.index),true);
        Toast.makeText(listener.activity.getApplicationContext(),"Subscribe Item " + Config.subscriptionItems.get(listener.index) + " is Subscribed",Toast.LENGTH_SHORT).show();
        UnlockAdsActivity.refreshPriceViews(listener.activity);
    }
}
