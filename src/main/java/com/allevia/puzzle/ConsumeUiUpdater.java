/*
 * Credits a consumed product on the UI thread: raises its stored purchase count by one, adds
 * credits to the shared Credits total, shows a toast and a styled message, then refreshes the
 * owner's labels.
 */
package com.allevia.puzzle;

import android.widget.Toast;

public class ConsumeUiUpdater implements Runnable {
    public final ConsumeListener listener;

    public ConsumeUiUpdater(ConsumeListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        // A count never stored reads as 0, so the first consumption saves 1.
        int value = Select_category.getIntFrom(listener.owner, Config.consumableIds.get(listener.index)) + 1;
        // the credit amount is encoded in the product id after its first five characters
        int valueAsCredit = Integer.parseInt(Config.consumableIds.get(listener.index).substring(5));
        Select_category.saveIntFrom(listener.owner,  Config.consumableIds.get(listener.index), value);
        // Integer.parseInt throws NumberFormatException when the rest of the id is not an integer;
        // a rest of 100 adds 100 credits.
        Select_category.addCreditsFrom(listener.owner, valueAsCredit);
        Toast.makeText(listener.owner.getApplicationContext(), "Item " + Config.consumableIds.get(listener.index) + " value " + value + " Consumed", Toast.LENGTH_SHORT).show();
        Select_category.showMessageFrom(listener.owner, valueAsCredit
                + " " + listener.owner.getString(R.string.added));
        Select_category.callRefreshPrices(listener.owner);

    }
}
