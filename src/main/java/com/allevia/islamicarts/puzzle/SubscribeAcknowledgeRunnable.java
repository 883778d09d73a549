/*
 * Runs on the UI thread after a subscription acknowledge succeeds. It stores the subscribed flag,
 * shows a toast and refreshes the labels. On the category branch it also logs a Billing analytics
 * event and swallows any analytics failure. The listener's constructor fixes the branch. The index
 * is read against subscriptionSkus on the category branch and subscriptionItems on the activity
 * branch, so it must be valid for the list its creator indexed.
 */
package com.allevia.islamicarts.puzzle;

import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SubscribeAcknowledgeRunnable implements Runnable {
    private final SubscribeAcknowledgeListener listener;

    public SubscribeAcknowledgeRunnable(SubscribeAcknowledgeListener listener){
        this.listener = listener;
    }
    @Override
    public void run() {
        if (listener.category != null) {
            Select_category.setSubscriptionFlag(listener.category, Config.subscriptionSkus.get(listener.index), true);
            String item = Config.subscriptionSkus.get(listener.index);
            // The toast text needs a string resource named exactly as the product id;
            // getIdentifier returns 0 otherwise and getString then throws. Because the flag is
            // already saved above, it stays set even then.
            int id = listener.category.getResources().getIdentifier(
                    item, "string", listener.category.getPackageName());
            item = listener.category.getString(id);
            Select_category.displayToast(listener.category, listener.category.getString(R.string.subcribe_item)+" "+item+" "+listener.category.getString(R.string.is_Subscribed));
            Select_category.refreshLabels(listener.category);
            try {
                // Obtain the FirebaseAnalytics instance.
                FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(listener.category);
                Bundle bundle = new Bundle();
                bundle.putString("subscribed", " "+Select_category.getAppKey(listener.category)+" "+Config.subscriptionSkus.get(listener.index));
                analytics.logEvent("Billing", bundle);
            }catch (Exception ignore){}
        } else {

            // This branch goes through the activity's own flag method rather than the billing-file
            // helpers used above.
            listener.activity.applySubscriptionFlag(Config.subscriptionItems.get(listener.index), true);

            Toast.makeText(listener.activity.getApplicationContext(), "Subscribe Item " + Config.subscriptionItems.get(listener.index) + " is Subscribed", Toast.LENGTH_SHORT).show();

            listener.activity.updatePriceViews();
        }
    }
}
