/*
 * Runs on the UI thread after a non-consumable acknowledge succeeds. It records ownership, shows a
 * toast and refreshes the price views. The listener's constructor leaves exactly one of category
 * or activity non-null, and that choice picks the branch. The category branch reads the index
 * against nonConsumableSkus and the activity branch against nonConsumableItems.
 */
package com.allevia.islamicarts.puzzle;

import android.widget.Toast;

public class AcknowledgeRunnable implements Runnable {
    private final AcknowledgeListener listener;
    public AcknowledgeRunnable(AcknowledgeListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
        // The flag lands in the billing preferences file, which initBilling and isPurchased in
        // Select_category read back.
        if (listener.category != null) {
            Select_category.setPurchaseFlag(listener.category, Config.nonConsumableSkus.get(listener.index), true);

            Toast.makeText(listener.category.getApplicationContext(),
                    "Purchase Item " + Config.nonConsumableSkus.get(listener.index) + " is Purchased", Toast.LENGTH_SHORT).show();

            Select_category.refreshLabels(listener.category);
        } else {

            listener.activity.applyPurchaseFlag(Config.nonConsumableItems.get(listener.index), true);

            Toast.makeText(listener.activity.getApplicationContext(), "Purchase Item " + Config.nonConsumableItems.get(listener.index) + " is Purchased", Toast.LENGTH_SHORT).show();

            listener.activity.updatePriceViews();

        }
    }
}
