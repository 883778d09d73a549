/*
 * Runs on the UI thread after a consume succeeds and grants the pack. On the category branch it
 * raises the per-product count kept in the billing preferences and adds credits to the shared
 * total. On the activity branch it only raises that activity's count. Which branch runs is fixed
 * by the listener's constructor, and the index must be valid for the list that branch reads.
 */
package com.allevia.islamicarts.puzzle;

import android.widget.Toast;

public class ConsumeRunnable implements Runnable {

    private final ConsumeListener listener;
    public ConsumeRunnable(ConsumeListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
        if (listener.category != null) {
            // A missing key reads as 0, so the first consume of a product stores 1.
            int oldValue = Select_category.readBillingInt(listener.category, Config.consumableSkus.get(listener.index));
            oldValue++;
            // parseInt throws NumberFormatException if that suffix is not plain digits, and it
            // does so before the count is written.
            int addedValue = Integer.parseInt(Config.consumableSkus.get(listener.index).substring(5));//the product id carries the credit amount after its first five characters

            Select_category.writeBillingInt(listener.category, Config.consumableSkus.get(listener.index), oldValue);
            // Credits go to the default preferences, while the count above goes to the billing
            // file.
            Select_category.addCreditsOf(listener.category, addedValue);

            Toast.makeText(listener.category.getApplicationContext(),
                    "Item " + Config.consumableSkus.get(listener.index) + " value " + oldValue + " Consumed", Toast.LENGTH_SHORT).show();
            Select_category.displayToast(listener.category, addedValue + " " + listener.category.getString(R.string.added));

            Select_category.refreshLabels(listener.category);
        } else {
            int count = UnlockAdsActivity.readPurchaseCount(listener.activity, Config.consumableItems.get(listener.index));

            count++;

            UnlockAdsActivity.writePurchaseCount(listener.activity, Config.consumableItems.get(listener.index), count);

            Toast.makeText(listener.activity.getApplicationContext(), "Item " + Config.consumableItems.get(listener.index) + " Consumed", Toast.LENGTH_SHORT).show();

            listener.activity.updatePriceViews();
        }
    }
}
