package com.allevia.puzzle;

import java.util.Arrays;
import java.util.List;

/**
 * Play Billing product ids and the keys of the "billing" preferences. Purchase state is stored
 * under the product id itself, so every key an ad check reads is one of these ids; the names
 * below are aliases that hold the same value.
 */
public class Config {

	/**
	 * Key for Security.verifyPurchase. No key is shipped: with an empty key every purchase fails
	 * the signature check and is refused.
	 */
	public static final String publicKey = "";
	/**
	 * The base64 name is an alias for the same empty key.
	 */
	public static final String base64PublicKey = publicKey;

	// Subscriptions (each id is also the name of a string resource, read by Select_category).
	public static final String monthlyId = "monthly";
	public static final String yearlyId = "yearly";
	public static final String monthlySubscription = monthlyId;
	public static final String yearlySubscription = yearlyId;

	// Consumables: the credit count follows the first five characters of the id.
	public static final String unit1Id = "unit_100";
	public static final String unit2Id = "unit_500";
	public static final String unit1Product = unit1Id;
	public static final String unit2Product = unit2Id;

	/**
	 * Arrays.asList lists have a fixed size, so an add or remove on any of these lists throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> subscriptionIds = Arrays.asList(monthlyId, yearlyId);
	public static final List<String> consumableIds = Arrays.asList(unit1Id, unit2Id);
	// No one-time product removes the ads: the subscriptions do.
	public static final List<String> nonConsumableIds = Arrays.asList();
	/**
	 * These names share the list objects above; they are the same references, not copies.
	 */
	public static final List<String> subscriptionItems = subscriptionIds;
	public static final List<String> consumableItems = consumableIds;
	public static final List<String> nonConsumableItems = nonConsumableIds;

	// Ad-free flags read by the ad checks: each check reads one monthly and one yearly key.
	public static final String removeAds1MonthSku = monthlyId;
	public static final String removeAds1YearSku = yearlyId;
	public static final String removeAdsSku = monthlyId;
	public static final String NO_ADS_KEY = monthlyId;
	public static final String AD_FREE_KEY = monthlyId;
	public static final String REMOVE_ADS_KEY = monthlyId;
	public static final String adFreePurchaseKey = monthlyId;
	public static final String premiumSku = yearlyId;
	public static final String PREMIUM_KEY = yearlyId;
	public static final String subscriptionKey = yearlyId;
}
