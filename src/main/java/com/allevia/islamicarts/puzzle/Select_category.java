/*
 * Connects to Play Billing on creation, copies owned products and subscriptions into a private
 * billing preferences file, and fills the price labels from product details. A purchase goes from
 * initiatePurchase to launchBillingFlow to onPurchasesUpdated, which passes the list to
 * handleInAppPurchases and handleSubscriptionPurchases. Those check signatures and consume or
 * acknowledge; the listener classes then call back through the static helpers at the bottom to
 * update flags, credits and labels on the UI thread. onCreate must run initViews before
 * initBilling, because the billing code writes to the label views. Exits pass through a persisted
 * counter that sometimes shows a rate, share or contact prompt first.
 */
package com.allevia.islamicarts.puzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import popup.ListPopup;
import popup.PopupItem;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.base.App;
import com.allevia.islamicarts.puzzle.twofourzeroeight.MainGame;
import com.google.firebase.analytics.FirebaseAnalytics;

import toast.StyledToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen that opens the game modes, hosts the remove-ads panel with subscriptions and credit
 * packs, and runs the exit prompts; it is also the billing client's purchase listener through
 * PurchasesUpdatedListener.
 */
public class Select_category extends Activity implements
		View.OnClickListener, PurchasesUpdatedListener {

	public RelativeLayout jigsawHolder, eightHolder; 
	/**
	 * Self-restarting 2 s timer created in initViews. It is cancelled in onPause, onStop and
	 * onDestroy and started again in onResume.
	 */
	public CountDownTimer slideTimer;
	/**
	 * Both frame arrays must have the same length, because one index walks them together and wraps
	 * at slideImageIds.length.
	 */
	public int[] slideImageIds;
	public int[] jigAnimIds;
	public ImageView eightCategoryImage, jigCategoryImage;
	public Button soundButton,removeAdsButton, menuButton;
	public SharedPreferences preferences;
	/**
	 * purchaseInApp and subscribe replace this with a new client when it is not ready, each time
	 * with this activity as the purchase listener.
	 */
	public BillingClient billingClient;
	public FirebaseAnalytics analytics;

	/**
	 * The package name from its fifteenth character on, set in initViews and appended to analytics
	 * event text.
	 */
	public String appKey = "";
	/**
	 * True only while the remove-ads panel is shown; while it is set, onBackPressed closes the
	 * panel instead of offering exit.
	 */
	public boolean adsPanelVisible = false;
	/**
	 * Mirror the default-preference keys rate_key, share_pressed and contact_pressed. Once one is
	 * true, the matching exit prompt is no longer offered.
	 */
	public boolean rateDone = false, shareDone = false, contactDone = false;
	/**
	 * Count of exit attempts, loaded from exit_counter and raised and saved by handleExitCounter
	 * before it chooses a prompt.
	 */
	public int exitCounter = 0;
	public boolean soundOn;

	public RelativeLayout removeAdsPanel, unit1BuyLayout, yearlyBuyLayout;

	public Typeface typeface;
	public TextView monthlyPriceText, yearlyPriceText, unit1PriceText, unit2PriceText;
	public TextView monthlySubscribedText,yearlySubscribedText;
	/**
	 * Static, so prices fetched by one instance still show in a later instance in the same
	 * process; they stay empty until product details arrive.
	 */
	public static String unit1Price = "", unit2Price = "", monthlyPrice = "",
			yearlyPrice = "";

	/**
	 * Returns true whenever an active network object exists and false when there is none; it does
	 * not check whether that network is usable.
	 */
	public static boolean isOnline(Context ctxt) {
		ConnectivityManager cm = (ConnectivityManager) ctxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the client and connects. Only on a successful setup does it load prices and query
	 * owned one-time products and subscriptions. A failed setup or a dropped connection changes
	 * nothing here, so flags keep their last stored values.
	 */
	public final void initBilling() {
		// The client is built with this activity as its purchase listener, so purchase results
		// arrive in onPurchasesUpdated below.
		billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					loadProductDetails();


					billingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder().setProductType("inapp").build(),new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
							if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								// handleInAppPurchases verifies, consumes and acknowledges. The
								// loops below only rewrite the non-consumable ownership flags.
								if (list.size() > 0) handleInAppPurchases(list);
								ArrayList<Integer> indexList = new ArrayList<>();
								if (list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										// Keeps the last non-consumable id the purchase contains,
										// so a purchase naming two of them is recorded only under
										// the later one.
										String tempName = "";
										for (int j = 0; j < Config.nonConsumableSkus.size(); j++) {
											if (list.get(i).getProducts()
													.contains(Config.nonConsumableSkus.get(j)))
												tempName = Config.nonConsumableSkus.get(j);
										}
										int index = Config.nonConsumableSkus.indexOf(tempName);
										if (index > -1) {
											indexList.add(index);
											// Play Billing uses 1 for PURCHASED. A pending (2) or
											// unspecified (0) purchase clears the flag instead.
											if (list.get(i).getPurchaseState() == 1) {
												putPurchaseFlag(Config.nonConsumableSkus.get(index), true);
											}else {
												putPurchaseFlag(Config.nonConsumableSkus.get(index), false);
											}
										}
									}
									// Any non-consumable not returned as owned is marked not
									// purchased, so a product that disappears from the owned list
									// loses its flag on the next connection.
									for (int j = 0; j < Config.nonConsumableSkus.size(); j++) {
										if (indexList.indexOf(j) == -1) {
											putPurchaseFlag(Config.nonConsumableSkus.get(j), false);
										}
									}
								} else {
									// An empty owned list clears every non-consumable flag.
									for (int j = 0; j < Config.nonConsumableSkus.size(); j++) {
										putPurchaseFlag(Config.nonConsumableSkus.get(j), false);
									}
								}
							}else{
								// A failed query leaves every flag untouched and only logs a
								// Billing_Error analytics event; failures in analytics are
								// swallowed.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Obtain the FirebaseAnalytics instance.
											analytics = FirebaseAnalytics.getInstance(Select_category.this);
											Bundle bundle = new Bundle();
											bundle.putInt("item_category", billingResult.getResponseCode());
											bundle.putString("item_category2", appKey+" init_billing Error queryPurchasesAsync inapp "+ billingResult.getDebugMessage());
											analytics.logEvent("Billing_Error", bundle);
										} catch (Exception ignore) {
										}
									}
								});
							}
						}
					});


					// Same reconciliation for subscriptions. Each matched and purchased id is set
					// true, and every other subscription id is set false.
					billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult result, List<Purchase> list) {
							if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (list.size() > 0) handleSubscriptionPurchases(list);
								ArrayList<Integer> indexList = new ArrayList<>();
								if (list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										String tempName = "";
										for (int j = 0; j < Config.subscriptionSkus.size(); j++) {
											if (list.get(i).getProducts().contains(Config.subscriptionSkus.get(j)))
												tempName = Config.subscriptionSkus.get(j);
										}
										int index = Config.subscriptionSkus.indexOf(tempName);
										if (index > -1) {
											indexList.add(index);
											if (list.get(i).getPurchaseState() == 1) {
												putSubscriptionFlag(Config.subscriptionSkus.get(index), true);
											}else{
												putSubscriptionFlag(Config.subscriptionSkus.get(index), false);
											}
										}
									}
									for (int j = 0; j < Config.subscriptionSkus.size(); j++) {
										if (indexList.indexOf(j) == -1) {
											putSubscriptionFlag(Config.subscriptionSkus.get(j), false);
										}
									}
								}else {
									for (int j = 0; j < Config.subscriptionSkus.size(); j++) {
										putSubscriptionFlag(Config.subscriptionSkus.get(j), false);
									}
								}
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											// Obtain the FirebaseAnalytics instance.
											analytics = FirebaseAnalytics.getInstance(Select_category.this);
											Bundle bundle = new Bundle();
											bundle.putInt("item_category", billingResult.getResponseCode());
											bundle.putString("item_category2", appKey+" init_billing Error queryPurchasesAsync sub "+ billingResult.getDebugMessage());
											analytics.logEvent("Billing_Error", bundle);
										} catch (Exception ignore) {
										}
									}
								});
							}
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
		// Runs at once, before any async result arrives. The labels first show the current static
		// prices and stored subscription flags, which is why initViews must already have run.
		updateLabels();
	}

	/**
	 * The subscribed text is only ever set, never cleared, so a lapsed subscription keeps its
	 * label until the views are created again.
	 */
	public final void updateLabels() {
		monthlyPriceText.setText(monthlyPrice);
		yearlyPriceText.setText(yearlyPrice);
		unit1PriceText.setText(unit1Price);
		unit2PriceText.setText(unit2Price);
		if(isSubscribed(Config.monthlySku)) monthlySubscribedText.setText(getString(R.string.status_subscriped));
		if(isSubscribed(Config.yearlySku)) yearlySubscribedText.setText(getString(R.string.status_subscriped));
	}

	/**
	 * Writes to the default preferences, not the private billing file that holds purchase and
	 * subscription flags. commit writes synchronously.
	 */
	public final void putPreferenceFlag(String key, boolean val) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/**
	 * Purchase flags, subscription flags and consumable counts all share this file, keyed by
	 * product id, so ids must not repeat across the product lists.
	 */
	public final SharedPreferences getBillingPrefs(){
		return this.getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
	}
	public final SharedPreferences.Editor getBillingEditor(){
		return this.getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE).edit();
	}

	/**
	 * A missing key reads as 0, so a product never consumed counts as zero.
	 */
	public final int getBillingInt(String key) {
		return getBillingPrefs().getInt(key, 0);
	}

	public final void putBillingInt(String key, int val) {
		SharedPreferences.Editor editor = getBillingEditor();
		editor.putInt(key, val);
		editor.commit();
	}

	/**
	 * Uses the preferences field set in initViews, so it must not be called before initViews.
	 */
	public final void putPreferenceInt(String key, Integer val) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public final void putPurchaseFlag(String key, boolean val) {
		SharedPreferences.Editor editor = getBillingEditor();
		editor.putBoolean(key, val);
		editor.commit();
	}

	public final boolean isPurchased(String key) {
		return getBillingPrefs().getBoolean(key, false);
	}

	/**
	 * Reads the same file in the same way as isPurchased; only the key tells the two apart.
	 */
	public final boolean isSubscribed(String key) {
		return getBillingPrefs().getBoolean(key, false);
	}

	public final void putSubscriptionFlag(String key, boolean val) {
		SharedPreferences.Editor editor = getBillingEditor();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/**
	 * Writes true through the preferences field into the default preferences; loadPreferences
	 * reads these keys back as the prompt flags.
	 */
	public final void setFlagTrue(String key) {

		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean(key, true);

		editor.commit();
	}


	public final void updateSoundButton() {
		if (soundOn)
			soundButton.setBackgroundResource(R.drawable.sound_on);
		else
			soundButton.setBackgroundResource(R.drawable.sound_off);
	}

	/**
	 * Reads the current total, defaulting to the initial_credits string resource parsed as an int,
	 * adds the pack and commits. For example, with nothing stored, an initial value of 10 and 100
	 * added, it stores 110.
	 */
	public final void addCredits(int credits) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		int myCredits = pref.getInt("Credits", Integer.parseInt(getString(R.string.initial_credits)));
		myCredits += credits;
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Credits", myCredits);
		editor.commit();
	}

	/**
	 * An IOException from Security counts as a failed check, so the caller treats the purchase as
	 * invalid.
	 */
	public final boolean verifyPurchase(String signedData, String signature) {
	    try {
	        return Security.verifyPurchase(Config.publicKey, signedData, signature);
	    } catch (IOException e) {
	    	return false;
	    }
	}
	
	@Override
	public void onBackPressed() {

		// Back first closes an open panel; the exit dialog appears only when the panel is hidden.
		if (adsPanelVisible) {
			adsPanelVisible = false;
			Animation slideDown = AnimationUtils.loadAnimation(this,
					R.anim.anim_down);

			removeAdsPanel.startAnimation(slideDown);
			removeAdsPanel.setVisibility(View.GONE);
		} else
			showExitDialog();
	}

	@Override
	public void onClick(View v) {
		Animation slideUp;
		// The panel view is looked up on each open. Since adsPanelVisible is set only here,
		// onBackPressed never uses it before the lookup.
		if (v == removeAdsButton) {

			removeAdsPanel = findViewById(R.id.remove_ads_select);

			slideUp = AnimationUtils.loadAnimation(this, R.anim.anim_up);

			removeAdsPanel.startAnimation(slideUp);
			removeAdsPanel.setVisibility(View.VISIBLE);

			adsPanelVisible = true;

		} else if (v == soundButton) {
			// Turning sound on plays a click first. The new state is saved under sound_state,
			// which loadPreferences reads with a default of on.
			if (soundOn) {
				soundOn = false;
				updateSoundButton();
				putPreferenceFlag("sound_state", false);
			} else {
				SoundManager.playSound(0);
				soundOn = true;
				updateSoundButton();
				putPreferenceFlag("sound_state", true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			// API level 26 gets an unspecified orientation and every other level is locked to
			// portrait; any exception from the request is ignored.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}catch (Exception e){

		}
		super.onCreate(savedInstanceState);
		
		// initViews must come before initBilling, because initBilling calls updateLabels, which
		// writes to the price and subscribed text views.
		setContentView(R.layout.select_category);

		initViews();

		initBilling();

		Intent intent = getIntent();
		// A caller that passes show_premium as true opens the remove-ads panel at once, since
		// performClick goes through onClick's panel branch.
		if (intent.getBooleanExtra("show_premium", false)) {
			removeAdsButton.performClick();
		}
	}

	@Override
	public void onDestroy() {
		// The billing connection is closed before the views are released.
		if (billingClient != null)
			billingClient.endConnection();

		try {
			if (slideTimer != null) {
				slideTimer.cancel();
				slideTimer = null;
			}
		}catch (Exception e){

		}
		// Once the image views are null, a timer callback that still fires does nothing, because
		// onFinish checks both for null.
		soundButton = null;
		removeAdsButton = null;
		menuButton = null;
		eightCategoryImage = null;
		jigCategoryImage = null;
		jigsawHolder = null;
		eightHolder = null;
		slideImageIds = null;
		jigAnimIds = null;

		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (slideTimer != null) {
			slideTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the countdown that onPause cancelled. slideTimer is created in initViews during
		// onCreate, which runs before the first onResume.
		slideTimer.start();
	}

	@Override
	public void onStop() {
		try {
			if (slideTimer != null) {
				slideTimer.cancel();
			}
		}catch (Exception e){

		}
		super.onStop();
	}

	/**
	 * Loads the prompt flags, the exit counter and the sound setting from the default preferences.
	 */
	public final void loadPreferences() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		rateDone = pref.getBoolean("rate_key", false);
		shareDone = pref.getBoolean("share_pressed", false);
		contactDone = pref.getBoolean("contact_pressed", false);
		exitCounter = pref.getInt("exit_counter", 0);
		soundOn = pref.getBoolean("sound_state", true);
		updateSoundButton();
	}

	/**
	 * Opens the level screen and finishes this one, so back from there does not return here.
	 * openMainGame keeps this activity instead.
	 */
	private void openGameLevel(View view) {
		Intent selectLevel = new Intent(getApplicationContext(),
				Game_Level.class);
		if (soundOn)
			SoundManager.playSound(1);
		startActivity(selectLevel);
		finish();
	}

	/**
	 * Tries the store app's publisher search first, then the web store search; if both fail, the
	 * tap does nothing.
	 */
	public final void openDeveloperPage() {
		Uri uri = Uri.parse("market://search?q=pub:"
				+ getString(R.string.Developer_Name));
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (Exception e) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/search?q=pub:"
									+ getString(R.string.Developer_Name))));
			} catch (Exception e2) {
			}
		}
	}

	private void openJigsawTabs(View view) {
		Intent selectLevel = new Intent(getApplicationContext(), TabsLight.class);
		selectLevel.putExtra("passed_type", "jigsaw");
		selectLevel.putExtra("sent_from", "Select_Category");
		if (soundOn)
			SoundManager.playSound(1);
		startActivity(selectLevel);
		finish();
	}

	private void openMainGame(View view) {
		if (soundOn)
			SoundManager.playSound(1);
		startActivity(new Intent(this, MainGame.class));
	}

	/**
	 * If the client is ready, the purchase starts at once. Otherwise a new client replaces the
	 * field, and the purchase starts only after a successful connection; a failed or dropped
	 * connection shows a toast.
	 */
	public final void purchaseInApp(final String sku) {
		if (billingClient.isReady()) {
			Log.e("jdoe_testing", "ready ");
			initiatePurchase(sku, "inapp");
		} else {
			
			billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						initiatePurchase(sku, "inapp");
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Service Disconnected ", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			});
		}
	}

	public final void subscribe(final String sku) {
		// Skips billing when the stored flag already says subscribed. The display name needs a
		// string resource named exactly as the product id: getIdentifier returns 0 otherwise, and
		// getString then throws.
		if (isSubscribed(sku)) {
			String item = sku;
			int id = getResources().getIdentifier(
					item, "string", getPackageName());
			item = getString(id);
			showToast(getString(R.string.subcribe_item)+" "+item+" "+getString(R.string.already_subscriber));
		} else {			
			if (billingClient.isReady()) {
				initiatePurchase(sku, "subs");
			} else {

				billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
				billingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							initiatePurchase(sku, "subs");
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// This one debug message is shown as a missing-account error;
									// any other message is shown as it is.
									if(billingResult.getDebugMessage().equals("Google Play In-app Billing API version is less than 3"))
									{
										showToast(getString(R.string.error)+" "+getString(R.string.no_google_account));
									}else {
										showToast(getString(R.string.error)+" "+billingResult.getDebugMessage());
									}
								}
							});
						}
					}

					// A dropped connection is ignored here; the next subscribe call finds the
					// client not ready and builds a new one.
					@Override
					public void onBillingServiceDisconnected() {
					}
				});
			}
		}
	}

	public final void showToast(String s) {
		// A failure to show the styled toast is swallowed.
		try {
			StyledToast.makeText(this, s,
					Toast.LENGTH_SHORT).show();
		}catch (Exception e){}
	}

	/**
	 * Sends two separate detail queries, one for subscriptions and one for all one-time products.
	 * Only the monthly, yearly, unit1 and unit2 ids update a price; the others are queried but
	 * ignored.
	 */
	public final void loadProductDetails() {
		List<QueryProductDetailsParams.Product> productList = new ArrayList();
		for (String sku : Config.subscriptionSkus) {
			productList.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType("subs")
							.build());
		}
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult billingResult,
								   List<ProductDetails> list) {
						// check billingResult
						// process returned productDetailsList
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (list.size() > 0) {

								for (ProductDetails productDetails : list) {
									if (productDetails.getProductId().equals(Config.monthlySku)) {

										// The shown price is the first pricing phase of the first
										// offer.
										monthlyPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
									} else if (productDetails.getProductId().equals(Config.yearlySku)) {

										yearlyPrice = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
									}
								}
								// Labels refresh on the UI thread, and only when the list is not
								// empty.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateLabels();
									}
								});
							}
						}
					}
				}
		);
		// Consumables and non-consumables go in one query because both are of type inapp.
		final List<QueryProductDetailsParams.Product> productList2 = new ArrayList();
		for (String sku : Config.consumableSkus) {
			productList2.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType("inapp")
							.build());
		}
		for (String sku : Config.nonConsumableSkus) {
			productList2.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(sku)
							.setProductType("inapp")
							.build());
		}
		QueryProductDetailsParams queryProductDetailsParams2 =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList2)
						.build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams2,
				new ProductDetailsResponseListener() {
					public void onProductDetailsResponse(
							BillingResult billingResult,
							List<ProductDetails> productDetailsList) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (productDetailsList.size() > 0) {

								for (ProductDetails productDetails : productDetailsList) {
									if (productDetails.getProductId().equals(Config.unit1Sku)) {
										// One-time products carry their price in
										// getOneTimePurchaseOfferDetails rather than in
										// subscription offers.
										unit1Price = productDetails.getOneTimePurchaseOfferDetails()
												.getFormattedPrice();
									} else if (productDetails.getProductId().equals(Config.unit2Sku)) {
										unit2Price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
									}
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateLabels();
									}
								});
							}
						}
					}
				}
		);
	}

	/**
	 * Fetches details for the single product, then opens the purchase sheet. An empty result or an
	 * error only shows a toast.
	 */
	public final void initiatePurchase(final String sku, final String type) {
		Log.e("jdoe_testing", "initiatePurchase " + sku + " " + type);
		List<QueryProductDetailsParams.Product> productList = new ArrayList();
		productList.add(
				QueryProductDetailsParams.Product.newBuilder()
						.setProductId(sku)
						.setProductType(type)
						.build());
		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(productList)
						.build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					public void onProductDetailsResponse(BillingResult billingResult,
								   List<ProductDetails> productDetailsList) {
						Log.e("jdoe_testing", "billingResult " + billingResult + " " + productDetailsList.size());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (productDetailsList.size() > 0) {
								List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
								productDetailsParamsList = new ArrayList<>();
								// Subscriptions need an offer token, taken from the first offer;
								// one-time products launch with their details alone.
								if (type.equals("subs")) {
									String offerToken = productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken();
									productDetailsParamsList.add(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
													.setProductDetails(productDetailsList.get(0))
													// Get the offerToken of the selected offer
													.setOfferToken(offerToken)
													.build());
								} else {
									productDetailsParamsList.add(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
													.setProductDetails(productDetailsList.get(0))
													.build());
								}
								BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
										.setProductDetailsParamsList(productDetailsParamsList)
										.build();
								// The result of the flow arrives later in onPurchasesUpdated, not here.
								billingClient.launchBillingFlow(Select_category.this, billingFlowParams);
								Log.e("jdoe_testing", "launchBillingFlow ");
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"Initiating Purchase Item " + sku + " not Found", Toast.LENGTH_SHORT).show();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"Initiating Purchase Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
									Log.e("jdoe_testing", "Initiating Purchase Error " + billingResult.getDebugMessage());
								}
							});
						}
					}
				}
		);
	}

	public final void shareApp() {
		// Shares plain text containing the app name and its store page built from this package
		// name, through a chooser.
		Intent s = new Intent(android.content.Intent.ACTION_SEND);
		s.setType("text/plain");
		s.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.share));
		s.putExtra(
				android.content.Intent.EXTRA_TEXT,
				"\n" + getString(R.string.ShareMsg) + " \n"
						+ getString(R.string.app_name)
						+ "\nhttps://play.google.com/store/apps/details?id="
						+ getPackageName());
		startActivity(Intent.createChooser(s,
				getResources().getString(R.string.txtShare)));
	}

	/**
	 * Opens the store listing in the app; only an ActivityNotFoundException switches to the web
	 * store page.
	 */
	public final void rateApp() {

		String uriStr = "market://details?id=" + getPackageName();
		Uri uri = Uri.parse(uriStr);
		Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
		gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(gotoMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
					"http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}

	/**
	 * Offline, the app exits at once without counting the attempt; online, the exit counter
	 * decides.
	 */
	public final void checkNetworkThenExit() {
		if (isOnline(this)) {
			handleExitCounter();
		}else
			System.exit(0);
	}

	// Every few exits, offer rating, sharing or contacting before closing the app.
	public final void handleExitCounter() {
		// The raised count is saved before the choice. Counts 2, 7, 12 and so on offer rating
		// until it is done. Counts 3, 8, 13 and 18 offer sharing, and 4, 9, 14 and 19 offer
		// contact, both only below 20. For example, a count of 23 with sharing not done exits,
		// while 22 with rating not done still shows the rate prompt. Every other case exits.
		putPreferenceInt("exit_counter", ++this.exitCounter);
		int exitCounter = this.exitCounter;
		if (exitCounter % 5 == 2 && !rateDone) {
			showRateDialog();
		} else if (exitCounter % 5 == 3 && !shareDone && exitCounter < 20) {
			showShareDialog();
		} else if (exitCounter % 5 == 4 && !contactDone && exitCounter < 20) {
			showContactDialog();
		} else {
			System.exit(0);
		}
	}

	public final void initViews() {
		// Throws if the package name is shorter than 14 characters.
		appKey = this.getApplicationContext().getPackageName().substring(14);
		RelativeLayout buyUnit2Layout;
		RelativeLayout buyMonthlyLayout;
		monthlySubscribedText = findViewById(R.id.subscribed_monthly);
		yearlySubscribedText = findViewById(R.id.subscribed_yearly);
		unit1BuyLayout = findViewById(R.id.buy_unit1);
		buyUnit2Layout = findViewById(R.id.buy_unit2);
		yearlyBuyLayout = findViewById(R.id.buy_yearly);
		buyMonthlyLayout = findViewById(R.id.buy_monthly);
		monthlyPriceText = findViewById(R.id.price_monthly);
		yearlyPriceText = findViewById(R.id.price_yearly);
		unit1PriceText = findViewById(R.id.price_unit1);
		unit2PriceText = findViewById(R.id.price_unit2);

		slideImageIds = new int[4];

		jigAnimIds = new int[4];

		soundButton = findViewById(R.id.Sound);

		removeAdsButton = findViewById(R.id.remove_ads);

		menuButton = findViewById(R.id.menue_app);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");
		
		// Must run after preferences is set above, since updateSoundButton and the prompt flags
		// depend on it.
		loadPreferences();

		updateSoundButton();

		ListPopup.Builder popup = new ListPopup.Builder(
				this, menuButton);
		popup.addItem(new PopupItem(
				getString(R.string.txtShare), R.drawable.ic_action_share));
		popup.addDivider();
		popup.addItem(new PopupItem(getString(R.string.rate),
				R.drawable.ic_star));
		popup.addDivider();
		popup.addItem(new PopupItem(
				getString(R.string.more_apps), R.drawable.ic_more_app));
		popup.addDivider();
		popup.addItem(new PopupItem(
				getString(R.string.contact), R.drawable.ic_email));
		popup.addDivider();
		popup.addItem(new PopupItem(getString(R.string.exit),
				R.drawable.ic_menu_exit));
		popup.addDivider();
		// handle menu item selection
		popup.setOnItemClickListener( (view, pos) -> {
			if (soundOn)
				SoundManager.playSound(1);
			switch (pos) {
			case 0:
				shareApp();
				break;
			case 1:
				rateApp();
				break;
			case 2:
				openDeveloperPage();
				break;
			case 3:
				startActivity(new Intent(Select_category.this, Email.class));
				break;
			case 4:
				checkNetworkThenExit();
				break;
			default:
				break;
			}
		});
		popup.build();

		eightCategoryImage = findViewById(R.id.ImgEightCategory);
		jigCategoryImage = findViewById(R.id.ImgJigCategory);

		// Both category images are squared to 44% of the shorter screen side. On a portrait screen
		// 1080 px wide, each becomes 475 px.
		if(App.screenHeight > App.screenWidth){
			eightCategoryImage.getLayoutParams().width = (int) (App.screenWidth * 0.44);
			eightCategoryImage.getLayoutParams().height = (int) (App.screenWidth * 0.44);
			jigCategoryImage.getLayoutParams().width = (int) (App.screenWidth * 0.44);
			jigCategoryImage.getLayoutParams().height = (int) (App.screenWidth * 0.44);
		}else {
			eightCategoryImage.getLayoutParams().width = (int) (App.screenHeight * 0.44);
			eightCategoryImage.getLayoutParams().height = (int) (App.screenHeight * 0.44);
			jigCategoryImage.getLayoutParams().width = (int) (App.screenHeight * 0.44);
			jigCategoryImage.getLayoutParams().height = (int) (App.screenHeight * 0.44);
		}
		eightCategoryImage.requestLayout();
		jigCategoryImage.requestLayout();

		slideImageIds[0] = R.drawable.icon_slide1;
		slideImageIds[1] = R.drawable.icon_slide2;
		slideImageIds[2] = R.drawable.icon_slide3;
		slideImageIds[3] = R.drawable.icon_slide4;

		jigAnimIds[0] = R.drawable.jig_anim_1;
		jigAnimIds[1] = R.drawable.jig_anim_2;
		jigAnimIds[2] = R.drawable.jig_anim_3;
		jigAnimIds[3] = R.drawable.jig_anim_4;

		// Counts down 2 s once, then onFinish swaps both images and calls start again, so the
		// frame changes every 2 s until cancelled. imageIndex runs 0, 1, 2, 3, then back to 0.
		slideTimer = new CountDownTimer(2000, 2000) {

			int imageIndex = 0;

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Once onDestroy has nulled the views, a late callback stops here and does not
				// restart the timer.
				if (jigCategoryImage != null && eightCategoryImage != null) {
					Drawable myFirstImage = getResources().getDrawable(
							jigAnimIds[imageIndex]);
					jigCategoryImage.setImageDrawable(myFirstImage);
					myFirstImage = getResources().getDrawable(
							slideImageIds[imageIndex]);
					eightCategoryImage.setImageDrawable(myFirstImage);

					imageIndex++;
					if (imageIndex == slideImageIds.length) {
						imageIndex = 0;					
					}
					start();
				}
			}
		}.start();

		jigsawHolder = findViewById(R.id.R_L_jigsaw_holder);
		eightHolder = findViewById(R.id.R_L_eight_holder);
		RelativeLayout middleHolder = findViewById(R.id.R_L_middle_holder);

		eightHolder.setOnClickListener(view -> openGameLevel(view));
		jigsawHolder.setOnClickListener(view -> openJigsawTabs(view));
		middleHolder.setOnClickListener(view -> openMainGame(view));
		soundButton.setOnClickListener(this);
		removeAdsButton.setOnClickListener(this);
		buyMonthlyLayout.setOnClickListener(view -> subscribeMonthly(view));
		yearlyBuyLayout.setOnClickListener(view -> subscribeYearly(view));
		unit1BuyLayout.setOnClickListener(view -> buyUnit1(view));
		buyUnit2Layout.setOnClickListener(view -> buyUnit2(view));
	}
	private void subscribeMonthly(View view){subscribe(Config.monthlySku);}
	private void subscribeYearly(View view){subscribe(Config.yearlySku);}
	private void buyUnit1(View view){
		purchaseInApp(Config.unit1Sku);
		Log.e("jdoe_testing", "onConsumeClick "+ Config.unit1Sku);
	}
	private void buyUnit2(View view){purchaseInApp(Config.unit2Sku);}


	/**
	 * For each purchase, every consumable and non-consumable id it contains is handled. States
	 * follow Play Billing: 1 purchased, 2 pending, 0 unspecified. Only purchased items whose
	 * signature verifies are consumed or acknowledged; a failed check just logs and shows a toast.
	 */
	public void handleInAppPurchases(final List<Purchase> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < Config.consumableSkus.size(); j++) {
				if (list.get(i).getProducts()
						.contains(Config.consumableSkus.get(j))) {//handle 3 conditions
					if (list.get(i).getPurchaseState() == 1) {
						if (!verifyPurchase(list.get(i).getOriginalJson(), list.get(i).getSignature())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// Obtain the FirebaseAnalytics instance.
										analytics = FirebaseAnalytics.getInstance(Select_category.this);
										Bundle bundle = new Bundle();
										bundle.putString("item_category2", appKey + " Error : Invalid Purchase");
										analytics.logEvent("Billing_Error", bundle);
									} catch (Exception ignore) {
									}
									Toast.makeText(getApplicationContext(),
											getString(R.string.invalid_Purchase), Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							ConsumeParams consumeParams =
									ConsumeParams.newBuilder()
											.setPurchaseToken(list.get(i).getPurchaseToken())
											.build();

							// j is the index into consumableSkus that ConsumeRunnable uses later
							// for the count key and the credit amount.
							ConsumeListener listener = new ConsumeListener(this, j);
							billingClient.consumeAsync(
									consumeParams,
									listener);
						}
					}else if (list.get(i).getPurchaseState() == 2) {
						final int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Purchase Item " + Config.consumableSkus.get(index) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();									
							}
						});
					}else if (list.get(i).getPurchaseState() == 0) {
						final int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Purchase Item " + Config.consumableSkus.get(index) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
								updateLabels();
							}
						});
					}
				}
			}
			for (int j = 0; j < Config.nonConsumableSkus.size(); j++) {
				if (list.get(i).getProducts()
						.contains(Config.nonConsumableSkus.get(j))) {
					if (list.get(i).getPurchaseState() == 1) {
						if (!verifyPurchase(list.get(i).getOriginalJson(), list.get(i).getSignature())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"Error : Invalid Purchase", Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else {
							// An unacknowledged purchase is acknowledged, and AcknowledgeRunnable
							// sets the flag only if that succeeds. An already acknowledged
							// purchase only fills in a missing flag here.
							if (!list.get(i).isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(list.get(i).getPurchaseToken())
												.build();
								AcknowledgeListener listener = new AcknowledgeListener(this, j);
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
							} else{								
								if (!isPurchased(Config.nonConsumableSkus.get(j))) {
									final int index = j;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {											
											putPurchaseFlag(Config.nonConsumableSkus.get(index), true);
											Toast.makeText(getApplicationContext(),
													"Purchase Item " + Config.nonConsumableSkus.get(index) + " is Purchased.", Toast.LENGTH_SHORT).show();
											updateLabels();
										}
									});
								}
							}
						}
					}else if (list.get(i).getPurchaseState() == 2) {
						final int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Purchase Item " + Config.nonConsumableSkus.get(index)
												+ " Purchase is Pending. Please complete Transaction",
										Toast.LENGTH_SHORT).show();

							}
						});
					}else if (list.get(i).getPurchaseState() == 0) {
						final int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An unspecified state clears ownership of that product.
								putPurchaseFlag(Config.nonConsumableSkus.get(index), false);
								Toast.makeText(getApplicationContext(),
										"Purchase Item " + Config.nonConsumableSkus.get(index) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
								updateLabels();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Handles subscriptions the same way: SubscribeAcknowledgeListener sets the flag after
	 * acknowledging, and the toasts use string resources named after each product id.
	 */
	public void handleSubscriptionPurchases(final List<Purchase> list) {
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < Config.subscriptionSkus.size(); j++) {
				if (list.get(i).getProducts()
						.contains(Config.subscriptionSkus.get(j))) {
					if (list.get(i).getPurchaseState() == 1) {
						if (!verifyPurchase(list.get(i).getOriginalJson(), list.get(i).getSignature())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"Error : Invalid Purchase", Toast.LENGTH_SHORT)
											.show();
								}
							});
						} else {
							if (!list.get(i).isAcknowledged()) {
								AcknowledgePurchaseParams acknowledgePurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(list.get(i).getPurchaseToken())
												.build();
								SubscribeAcknowledgeListener listener = new SubscribeAcknowledgeListener(this, j);
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
							}else{//already acknowledged								
								if (!isSubscribed(Config.subscriptionSkus.get(j))) {
									final int index = j;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {											
											// Runs on the UI thread only when the stored flag is
											// missing, so a purchase that was already synced shows
											// no toast again.
											putSubscriptionFlag(Config.subscriptionSkus.get(index), true);
											Toast.makeText(getApplicationContext(),
													"Subscribe Item " + Config.subscriptionSkus.get(index) + " is Subscribed.", Toast.LENGTH_SHORT).show();
											updateLabels();
										}
									});
								}									
							}
						}
					} else if (list.get(i).getPurchaseState() == 2) {
						final int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String item = Config.subscriptionSkus.get(index);
								int id = getResources().getIdentifier(
										item, "string", getPackageName());
								// Needs a string resource named exactly as the subscription id, as
								// in subscribe.
								item = getString(id);

								showToast(getString(R.string.subcribe_item)+" "+item+" "+getString(R.string.purchase_pending));
								try {
									// Obtain the FirebaseAnalytics instance.
									FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Select_category.this);
									Bundle bundle = new Bundle();
									bundle.putString("purchase_pending", " "+appKey+" "+Config.subscriptionSkus.get(index));
									analytics.logEvent("Billing", bundle);
								}catch (Exception ignore){}
							}
						});
					}else if (list.get(i).getPurchaseState() == 0) {
						final int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An unspecified state clears the subscription flag before the
								// label refresh.
								putSubscriptionFlag(Config.subscriptionSkus.get(index), false);
								updateLabels();

								String item = Config.subscriptionSkus.get(index);
								int id = getResources().getIdentifier(
										item, "string", getPackageName());
								item = getString(id);

								showToast(getString(R.string.subcribe_item)+" "+item+" "+getString(R.string.purchase_Unknown));
								updateLabels();
								try {
									// Obtain the FirebaseAnalytics instance.
									FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(Select_category.this);
									Bundle bundle = new Bundle();
									bundle.putString("purchase_Unknown", " "+appKey+" "+Config.subscriptionSkus.get(index));
									analytics.logEvent("Billing", bundle);
								}catch (Exception ignore){}
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A successful result goes to both handlers. Each acts only on ids from its own lists, so
		// one call covers one-time products and subscriptions alike.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& purchases != null) {
			handleInAppPurchases(purchases);
			handleSubscriptionPurchases(purchases);

		}else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				Log.e("jdoe_testing", "onPurchasesUpdated ITEM_ALREADY_OWNED"+billingResult.getResponseCode());
			// ITEM_ALREADY_OWNED re-queries only subscriptions, so an already owned one-time
			// product is not synced again here.
			billingClient.queryPurchasesAsync(
					QueryPurchasesParams.newBuilder().setProductType("subs").build(),
					new PurchasesResponseListener() {
						public void onQueryPurchasesResponse(BillingResult result,
									   List<Purchase> list) {
							if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (list.size() > 0) handleSubscriptionPurchases(list);
							}
							else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												" Error queryPurchasesAsync on onPurchasesUpdated type subs "+ billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
			);
		}else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			Log.e("jdoe_testing", "onPurchasesUpdated USER_CANCELED"+billingResult.getResponseCode());
			// A cancelled purchase logs an analytics event and shows a toast; no flags change.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Obtain the FirebaseAnalytics instance.
						analytics = FirebaseAnalytics.getInstance(Select_category.this);
						Bundle bundle = new Bundle();
						bundle.putInt("item_category", billingResult.getResponseCode());
						bundle.putString("item_category2", appKey+" purchase canceled "+ billingResult.getDebugMessage());
						analytics.logEvent("Billing_Error", bundle);
					}catch (Exception ignore){}
					Toast.makeText(getApplicationContext(),
							getString(R.string.purchase_canceled), Toast.LENGTH_SHORT)
							.show();
				}
			});
		}else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							"Error onPurchasesUpdated "+ billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
					Log.e("jdoe_testing", "error onPurchasesUpdated"+billingResult.getResponseCode());
				}
			});
		}
	}// callback for purchase update


	private void onRateConfirm(Dialog dialog, View v) {
		rateDone = true;
		setFlagTrue("rate_key");
		rateApp();
		// The process exits right after the store page is requested.
		System.exit(0);
		dialog.dismiss();
	}

	private void onContactClick(Dialog dialog, View v) {
		contactDone = true;
		setFlagTrue("contact_pressed");
		startActivity(new Intent(Select_category.this, Email.class));
		dialog.dismiss();
	}

	private void onExitConfirm(Dialog dialog, View v) {
		handleExitCounter();
		dialog.dismiss();
	}

	/**
	 * The button with id confirm only closes the dialog, and the one with id cancel runs the exit
	 * counter. The dialog is sized to 80% by 40% of mainLayout's current size.
	 */
	public final void showExitDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog2);
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8),
				(int) (mainLayout.getHeight() * 0.4));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialogTitle = dialog.getWindow().findViewById(
				R.id.exit_dialogTitle);
		Button p = dialog.getWindow().findViewById(R.id.confirm);
		Button n = dialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(typeface);
		p.setTypeface(typeface);
		n.setTypeface(typeface);

		p.setOnClickListener(v -> dialog.dismiss());
		n.setOnClickListener(v -> onExitConfirm(dialog, v));

		dialog.setOnCancelListener(dialog1 -> {
        });
		dialog.show();
	}

	/**
	 * Every way out of this prompt ends the process: rating first saves rate_key and opens the
	 * store, and both the exit button and cancelling exit directly.
	 */
	public final void showRateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8),
				(int) (mainLayout.getHeight() * 0.4));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = dialog.getWindow().findViewById(
				R.id.exit_dialogMessage);
		TextView dialogTitle = dialog.getWindow().findViewById(
				R.id.exit_dialogTitle);
		dialogTitle.setText(getString(R.string.rate));
		dialogMsg.setText(getString(R.string.rating));
		Button p = dialog.getWindow().findViewById(R.id.confirm);
		Button n = dialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(typeface);
		p.setTypeface(typeface);
		n.setTypeface(typeface);
		p.setText(getString(R.string.rate));
		n.setText(getString(R.string.exit));

		p.setOnClickListener(v -> onRateConfirm(dialog, v));
		n.setOnClickListener(v -> {
			dialog.dismiss();
			System.exit(0);
		});
		dialog.setOnCancelListener(dialog1 -> {
                System.exit(0);
        });
		dialog.show();
	}

	/**
	 * Confirming share leaves the app running behind the chooser and saves share_pressed; the exit
	 * button and cancelling end the process.
	 */
	public final void showShareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8),
				(int) (mainLayout.getHeight() * 0.4));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = dialog.getWindow().findViewById(
				R.id.exit_dialogMessage);
		TextView dialogTitle = dialog.getWindow().findViewById(
				R.id.exit_dialogTitle);
		dialogTitle.setText(getString(R.string.App_Sharing));
		dialogMsg.setText(getString(R.string.shaing));
		Button p = dialog.getWindow().findViewById(R.id.confirm);
		Button n = dialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(typeface);
		p.setTypeface(typeface);
		n.setTypeface(typeface);
		p.setText(getString(R.string.App_Sharing));
		n.setText(getString(R.string.exit));

		p.setOnClickListener(v -> onShareConfirm(dialog, v));
		n.setOnClickListener(v -> {
			dialog.dismiss();
			System.exit(0);
		});
		dialog.setOnCancelListener(dialog1 -> {
                System.exit(0);
        });
		dialog.show();
	}

	private void onShareConfirm(Dialog dialog, View v) {
		shareDone = true;
		setFlagTrue("share_pressed");
		shareApp();
		dialog.dismiss();
	}

	/**
	 * Confirming opens the Email screen and saves contact_pressed without exiting; the exit button
	 * and cancelling end the process.
	 */
	public final void showContactDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.exit_dialog);
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		dialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.8),
				(int) (mainLayout.getHeight() * 0.4));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogMsg = dialog.getWindow().findViewById(
				R.id.exit_dialogMessage);
		TextView dialogTitle = dialog.getWindow().findViewById(
				R.id.exit_dialogTitle);
		dialogTitle.setText(getString(R.string.contact));
		dialogMsg.setText(getString(R.string.contacting));
		Button p = dialog.getWindow().findViewById(R.id.confirm);
		Button n = dialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(typeface);
		p.setTypeface(typeface);
		n.setTypeface(typeface);
		p.setText(getString(R.string.send_email));
		n.setText(getString(R.string.exit));

		p.setOnClickListener(v -> onContactClick(dialog, v));
		n.setOnClickListener(v -> {
			dialog.dismiss();
			System.exit(0);
		});
		dialog.setOnCancelListener(dialog1 -> {
                System.exit(0);
        });
		dialog.show();
	}

	// Helpers used by the billing listener classes.

	public static void refreshLabels(Select_category category) {
		// These static wrappers let the listener runnables reach the instance methods, always on
		// the UI thread.
		category.updateLabels();
	}

	public static int readBillingInt(Select_category category, String key) {
		return category.getBillingInt(key);
	}

	public static void writeBillingInt(Select_category category, String key, int val) {
		category.putBillingInt(key, val);
	}

	public static void addCreditsOf(Select_category category, int credits) {
		category.addCredits(credits);
	}

	public static void displayToast(Select_category category, String msg) {
		category.showToast(msg);
	}

	public static void setPurchaseFlag(Select_category category, String key, boolean val) {
		category.putPurchaseFlag(key, val);
	}

	public static void setSubscriptionFlag(Select_category category, String key, boolean val) {
		category.putSubscriptionFlag(key, val);
	}

	/**
	 * SubscribeAcknowledgeRunnable reads this for its analytics text.
	 */
	public static String getAppKey(Select_category category) {
		return category.appKey;
	}

}
