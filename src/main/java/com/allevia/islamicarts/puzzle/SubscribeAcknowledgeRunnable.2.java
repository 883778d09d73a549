package com.allevia.islamicarts.puzzle;

import android.widget.Toast;

/**
 * Runs on the UI thread after a successful subscription acknowledge, storing the subscription at
 * index as subscribed.
 */
public class SubscribeAcknowledgeRunnable implements Runnable {

    public final SubscribeAcknowledgeListener l;

    public SubscribeAcknowledgeRunnable(SubscribeAcknowledgeListener listener){
        l = listener;
    }

    @Override
    public void run() {

        l.activity.applySubscriptionFlag(Config.subscriptionItems.get(l.index), true);

        Toast.makeText(l.activity.getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(l.index) + " is Subscribed", Toast.LENGTH_SHORT).show();

        l.activity.updatePriceViews();
    }
}
