/*
 * Runs on the UI thread after AcknowledgeListener posts it, which happens only when its
 * Select_category owner is set: stores the owned flag for the non-consumable at the listener's
 * index, shows a toast, then refreshes that owner's price labels.
 */
package com.allevia.puzzle;

import android.widget.Toast;

public class AcknowledgeUiUpdater implements Runnable {

    public final AcknowledgeListener listener;

    public AcknowledgeUiUpdater(AcknowledgeListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        Select_category.saveBooleanFrom(listener.owner, Config.nonConsumableIds.get(listener.index), true);
        Toast.makeText(listener.owner.getApplicationContext(), "Purchase Item " + Config.nonConsumableIds.get(listener.index) + " is Purchased", Toast.LENGTH_SHORT).show();
        Select_category.callRefreshPrices(listener.owner);
    }

}
