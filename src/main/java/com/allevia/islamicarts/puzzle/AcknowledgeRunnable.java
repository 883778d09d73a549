package com.allevia.islamicarts.puzzle;

import android.widget.Toast;

public class AcknowledgeRunnable implements Runnable {
    private final AcknowledgeListener listener;
    public AcknowledgeRunnable(AcknowledgeListener listener){
        this.listener = listener;
    }
    /**
     * Runs on the UI thread and sets the owned flag, which the label refresh then reflects.
     */
    public void run() {
        Select_category.setPurchaseFlag(listener.category, Config.nonConsumableSkus.get(listener.index), true);

        Toast.makeText(listener.category.getApplicationContext(),
                "Purchase Item " + Config.nonConsumableSkus.get(listener.index) + " is Purchased", Toast.LENGTH_SHORT).show();

        Select_category.refreshLabels(listener.category);
    }
}
