/*
 * Records an acknowledged subscription on the UI thread: it sets the flag in the billing
 * preferences, shows a message naming the product, refreshes the owner's labels and logs a Billing
 * analytics event.
 */
package com.allevia.puzzle;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SubscribeUiUpdater implements Runnable {
    public final SubscribeAcknowledgeListener listener;
    public SubscribeUiUpdater(SubscribeAcknowledgeListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        Select_category.persistBooleanFrom(listener.owner, Config.subscriptionIds.get(listener.index), true);
        // Looks up a string resource named exactly as the product id; without one, getIdentifier
        // returns 0 and getString throws, by which point the flag is already saved.
        String productName = listener.owner.getString(listener.owner.getResources().getIdentifier(Config.subscriptionIds.get(listener.index), "string", listener.owner.getPackageName()));
        Select_category.showMessageFrom(listener.owner, listener.owner.getString(R.string.subcribe_item)+ ' ' + productName + ' ' + listener.owner.getString(R.string.is_Subscribed));
        Select_category.callRefreshPrices(listener.owner);
        // Analytics failures are swallowed, so they cannot undo or interrupt the steps already
        // done above.
        try{
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(listener.owner);
            Bundle bundle = new Bundle();
            bundle.putString("subscribed", " "+Select_category.getSuffix(listener.owner)+" "+Config.subscriptionIds.get(listener.index));
            instance.logEvent("Billing", bundle);
        }catch (Exception e){}
    }
}
