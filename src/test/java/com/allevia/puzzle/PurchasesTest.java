/*
 * Robolectric tests of purchases on Select_category and UnlockAdsActivity through the test
 * BillingClient. Test purchases are added with addTestPurchase or setTestFlowPurchase and cleared
 * after each test. Every purchase built here fails the app's signature check, so those tests
 * expect an invalid-purchase toast and no grant. Grants are tested by calling ConsumeListener and
 * the acknowledge listeners directly. Outcomes are read from the "billing" preferences (a boolean
 * per subscription id, a count per consumable id) and from "Credits" in the default preferences.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 3, purchases through the Play Billing stand-in (unpaid unless this test adds a purchase),
 * with the signature check in force: Config.publicKey is empty, so no purchase verifies.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences billing = app.getSharedPreferences("billing", Context.MODE_PRIVATE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The text every price view shows after startup in these tests.
     */
    private static final String PLACEHOLDER = "-.--";

    @Before public void noCachedPrices() {
        // Empties the static price caches on both screens, so each test sees only what its own
        // startup loads.
        Select_category.monthlyPrice = Select_category.yearlyPrice = Select_category.unit1Price = Select_category.unit2Price = "";
        UnlockAdsActivity.monthlyPrice = UnlockAdsActivity.yearlyPrice = UnlockAdsActivity.unit1Price = UnlockAdsActivity.unit2Price = "";
    }

    /**
     * Clears the test purchases so they do not carry over into the next test.
     */
    @After public void unpaid() { BillingClient.clearTestPurchases(); }

    /**
     * Runs only the tasks already due; no time is advanced.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    /** A purchase as Play would hand it over, with a signature no key here can verify. */
    private static Purchase purchase(String productId) throws Exception {
        // The purchase JSON carries the product id, a token "t-" plus the id, purchaseState 0 and
        // acknowledged false. The second argument is the signature string, which verification
        // rejects in every test here.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"t-" + productId
                + "\",\"purchaseState\":0,\"acknowledged\":false}", "c2lnbmF0dXJl");
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test public void startupLoadsPricesAndClearsStaleFlags() {
        // Both subscription flags are set true before startup, to show that startup resets them
        // when no valid subscription is found.
        billing.edit().putBoolean(Config.monthlyId, true).putBoolean(Config.yearlyId, true).commit();
        Select_category a = SelectCategoryTest.start(null);
        // The default is true, so this passes only if startup wrote false, not merely removed the
        // key.
        assertFalse(billing.getBoolean(Config.monthlyId, true));
        assertFalse(billing.getBoolean(Config.yearlyId, true));
        for (int id : new int[]{R.id.price_monthly, R.id.price_yearly, R.id.price_unit1, R.id.price_unit2})
            assertEquals(PLACEHOLDER, text(a, id));
    }

    @Test public void unverifiableOwnedSubscriptionIsNotGrantedAtStartup() throws Exception {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, purchase(Config.yearlyId));
        SelectCategoryTest.start(null);
        // An owned subscription that fails verification gives a toast and no flag.
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(billing.getBoolean(Config.yearlyId, false));
    }

    @Test public void unpaidFlowsEndCancelledAndGrantNothing() {
        Select_category a = SelectCategoryTest.start(null);
        for (int button : new int[]{R.id.buy_monthly, R.id.buy_yearly, R.id.buy_unit1, R.id.buy_unit2}) {
            // The toast record is reset on each pass, so each button is judged by its own toast.
            ShadowToast.reset();
            a.findViewById(button).performClick();
            idle();
            assertEquals(a.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
        }
        for (String id : Config.subscriptionIds) assertFalse(billing.getBoolean(id, false));
        for (String id : Config.consumableIds) assertEquals(0, billing.getInt(id, 0));
        assertFalse(prefs.contains("Credits"));
    }

    @Test public void unverifiableFlowPurchaseIsNotGranted() throws Exception {
        Select_category a = SelectCategoryTest.start(null);
        BillingClient.setTestFlowPurchase(purchase(Config.unit1Id));
        a.findViewById(R.id.buy_unit1).performClick();
        idle();
        // A consumable that fails verification shows the invalid_Purchase string, while the
        // subscription below shows a literal text.
        assertEquals(a.getString(R.string.invalid_Purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(0, billing.getInt(Config.unit1Id, 0));
        assertFalse(prefs.contains("Credits"));

        BillingClient.setTestFlowPurchase(purchase(Config.monthlyId));
        a.findViewById(R.id.buy_monthly).performClick();
        idle();
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(billing.getBoolean(Config.monthlyId, false));
    }

    /** What the billing client calls after a consume / acknowledge of a verified purchase. */
    @Test public void consumeAddsCreditsAndAcknowledgedSubscriptionTurnsAdsOff() {
        Select_category a = SelectCategoryTest.start(null);
        // Index 0 with OK adds 100 credits. "Credits" is not set yet, so it starts from
        // initial_credits and also raises the unit1 count to 1.
        new ConsumeListener(a, 0).onConsumeResponse(result(BillingClient.BillingResponseCode.OK), "t");
        idle();
        int initial = Integer.parseInt(a.getString(R.string.initial_credits));
        assertEquals(initial + 100, prefs.getInt("Credits", 0));
        assertEquals(1, billing.getInt(Config.unit1Id, 0));
        String added = "100 " + a.getString(R.string.added);
        assertEquals(added, ShadowToast.getTextOfLatestToast());
        // The toast's own view holds the same text.
        assertEquals(added, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString()); // StyledToast
        new ConsumeListener(a, 1).onConsumeResponse(result(BillingClient.BillingResponseCode.OK), "t");
        // Index 1 adds 500, and the ITEM_NOT_OWNED response adds nothing and leaves the unit1
        // count at 1, so Credits ends at initial + 100 + 500 = initial + 600.
        new ConsumeListener(a, 0).onConsumeResponse(result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED), "t");
        idle();
        assertEquals(initial + 600, prefs.getInt("Credits", 0));
        assertEquals(1, billing.getInt(Config.unit1Id, 0));

        // An OK acknowledge for index 0 sets the monthly flag and the subscribed label.
        new SubscribeAcknowledgeListener(a, 0).onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
        idle();
        assertTrue(billing.getBoolean(Config.monthlyId, false));
        assertEquals(a.getString(R.string.status_subscriped), text(a, R.id.subscribed_monthly));
        a.findViewById(R.id.buy_monthly).performClick(); // no second flow for an active subscription
        assertEquals(a.getString(R.string.subcribe_item) + ' ' + a.getString(R.string.monthly) + ' '
                + a.getString(R.string.already_subscriber), ShadowToast.getTextOfLatestToast());
        // the flag the billing code wrote is the one the ad checks read: the splash skips its ad
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void unlockAdsScreenLoadsPricesRestoresPurchasesAndTakesListenerResults() throws Exception {
        // The yearly flag is set beforehand, and an unverifiable monthly subscription is owned, so
        // startup must clear both and show the invalid toast.
        billing.edit().putBoolean(Config.yearlyId, true).commit();
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, purchase(Config.monthlyId));
        UnlockAdsActivity u = Robolectric.buildActivity(UnlockAdsActivity.class).setup().get();
        idle();
        for (int id : new int[]{R.id.price_monthly, R.id.price_yearly, R.id.price_unit1, R.id.price_unit2})
            assertEquals(PLACEHOLDER, text(u, id));
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        // With a default of true, this checks that false was written.
        assertFalse(billing.getBoolean(Config.monthlyId, true));
        assertFalse(billing.getBoolean(Config.yearlyId, true));

        // Index 1 maps to unit2 for ConsumeListener and to the yearly subscription for
        // SubscriptionAcknowledgeListener.
        new ConsumeListener(u, 1).onConsumeResponse(result(BillingClient.BillingResponseCode.OK), "t");
        new SubscriptionAcknowledgeListener(u, 1).onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
        idle();
        assertEquals(1, billing.getInt(Config.unit2Id, 0));
        assertTrue(billing.getBoolean(Config.yearlyId, false));
    }
}
