/*
 * Runs the category menu: it sizes and animates two game previews, opens the games, and offers
 * share, rate, contact and exit through a popup menu and dialogs. It also sells subscriptions,
 * consumables and non-consumables through the Play Billing client. initBilling connects, loads
 * prices into static fields and reconciles ownership into a private "billing" preferences file.
 * Purchases from launchPurchase return through onPurchasesUpdated to handleInappPurchases and
 * handleSubsPurchases. Consume and acknowledge replies reach the listener classes, whose UI
 * runnables call back in through the static helpers at the end. Exit prompts, sound and Credits
 * use the default preferences instead.
 */
package com.allevia.puzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import com.dravorio.app.App;
import com.allevia.puzzle.twofourzeroeight.MainGame;
import com.google.firebase.analytics.FirebaseAnalytics;

import popup.PopupItem;
import popup.ListPopup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import toast.StyledToast;

/**
 * Implements PurchasesUpdatedListener because every BillingClient built here registers this
 * activity through setListener, so every purchase-flow result lands in onPurchasesUpdated.
 */
public class Select_category extends Activity implements View.OnClickListener, PurchasesUpdatedListener {

	/**
	 * Replaced with a freshly built client whenever a purchase is attempted while it is not ready;
	 * launchPurchase reads the field at launch time through getBillingClient, so it uses whichever
	 * client the field then holds.
	 */
	public BillingClient billingClient;

	/**
	 * Default shared preferences, assigned in initViews; markPreferenceTrue and saveExitCounter
	 * write through this field, so neither may run before initViews.
	 */
	public SharedPreferences prefs;

	public Button soundButton, removeAdsButton, menuButton;
	public ImageView eightImage, jigImage;

	/**
	 * These three flags mirror rate_key, share_pressed and contact_pressed; once true, they
	 * suppress the matching prompt in handleExitRequest.
	 */
	public boolean rateClicked = false;
	public boolean shareClicked = false;
	public boolean contactClicked = false;

	/**
	 * Persisted as exit_counter; in this class it is only loaded in loadPreferences and
	 * incremented by handleExitRequest.
	 */
	public int exitCounter = 0;

	public Typeface font;
	public boolean soundOn;

	public RelativeLayout removeAdsPanel;
	/**
	 * Lets onBackPressed slide the remove-ads panel away instead of opening the exit dialog.
	 */
	public boolean removeAdsShown = false;
	public FirebaseAnalytics analytics;

	/**
	 * Package name minus its first 14 characters, set in initViews and added to analytics
	 * messages.
	 */
	public String packageSuffix = "";

	public RelativeLayout buyUnit1, buyYearly;
	public TextView priceMonthly, priceYearly, priceUnit1, priceUnit2, subscribedMonthly, subscribedYearly;
	/**
	 * These four prices are static, so prices loaded by one instance show at once in a later one;
	 * each stays empty until a product details query returns that product.
	 */
	public static String unit1Price = "";
	public static String unit2Price = "";
	public static String monthlyPrice = "";
	public static String yearlyPrice = "";

	/**
	 * Index of the next frame for both previews; it cycles 0 to 3 and wraps.
	 */
	private int slideIndex = 0;
	public int[] jigImages;
	public int[] slideImages;
	public RelativeLayout jigsawHolder, eightHolder;
	/**
	 * Restarts itself from onFinish, so it keeps firing every two seconds until it is cancelled in
	 * onPause, onStop or onDestroy.
	 */
	public CountDownTimer slideTimer;

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
        	// On API 26 exactly, the orientation is left unspecified; on every other level it is
        	// locked to portrait. Any exception from the request is swallowed so creation
        	// continues.
        	if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	else
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch(Exception e){
        }
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_category);

		// initViews must run before initBilling and the show_premium check: it assigns the price
		// labels that refreshPriceLabels writes at the end of initBilling, and it assigns
		// removeAdsButton and its click listener.
		initViews();
		initBilling();
		// Starting with the show_premium extra set to true reuses the remove-ads click path, so
		// the purchase panel slides up at once.
		if (getIntent().getBooleanExtra("show_premium", false))
			removeAdsButton.performClick();
	}

	/**
	 * Finds views, loads preferences and sound state, builds the popup menu, sizes the previews,
	 * starts the slideshow timer and wires the click handlers. soundButton must be found before
	 * loadPreferences, because loadPreferences calls updateSoundButton.
	 */
	public final void initViews () {
		// substring(14) throws StringIndexOutOfBoundsException if the package name is shorter than
		// 14 characters.
		packageSuffix = getApplicationContext().getPackageName().substring(14);
		buyUnit1 = findViewById(R.id.buy_unit1);
		buyYearly = findViewById(R.id.buy_yearly);
		RelativeLayout buyMonthly = findViewById(R.id.buy_monthly);
		RelativeLayout buyUnit2 = findViewById(R.id.buy_unit2);
		priceMonthly = findViewById(R.id.price_monthly);
		priceYearly = findViewById(R.id.price_yearly);
		priceUnit1 = findViewById(R.id.price_unit1);
		priceUnit2 = findViewById(R.id.price_unit2);
		subscribedMonthly = findViewById(R.id.subscribed_monthly);
		subscribedYearly = findViewById(R.id.subscribed_yearly);

		// Both arrays hold four frames and must keep equal lengths, because onFinish indexes both
		// with one slideIndex but wraps only on slideImages.length.
		slideImages = new int[4];
		jigImages = new int[4];

		soundButton = findViewById(R.id.Sound);
		removeAdsButton = findViewById(R.id.remove_ads);
		menuButton = findViewById(R.id.menue_app);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The font is loaded from assets once and reused by the contact, rate, share and exit
		// dialogs.
		font = Typeface.createFromAsset(getAssets(), "fonts/font1.otf");

		loadPreferences();
		updateSoundButton();

		// The popup is anchored on menuButton. onMenuItemSelected switches on the click position
		// and expects the order in which these items are added: share 0, rate 1, more apps 2,
		// contact 3, exit 4. Reordering the items requires changing that switch.
		ListPopup.Builder actionMenu = new ListPopup.Builder(this, menuButton);

		actionMenu.addItem(new PopupItem(getString(R.string.txtShare), R.drawable.ic_action_share));
		actionMenu.addDivider();

		actionMenu.addItem(new PopupItem(getString(R.string.rate), R.drawable.ic_star));
		actionMenu.addDivider();

		actionMenu.addItem(new PopupItem(getString(R.string.more_apps), R.drawable.ic_more_app));
		actionMenu.addDivider();

		actionMenu.addItem(new PopupItem(getString(R.string.contact), R.drawable.ic_email));
		actionMenu.addDivider();

		actionMenu.addItem(new PopupItem(getString(R.string.exit), R.drawable.ic_menu_exit));
		actionMenu.addDivider();

		actionMenu.setOnItemClickListener((view, position) -> onMenuItemSelected(view, position));

		actionMenu.build();

		eightImage = findViewById(R.id.ImgEightCategory);
		jigImage = findViewById(R.id.ImgJigCategory);

		// Each preview is a square of 44% of the shorter screen side, so it fits in either
		// orientation; for example, a 1080-pixel-wide portrait screen gives 475 pixels (1080 ×
		// 0.44 = 475.2, truncated by the int cast).
		if(App.screenHeight > App.screenWidth){
			eightImage.getLayoutParams().width = (int)(App.screenWidth*0.44);
			eightImage.getLayoutParams().height = (int)(App.screenWidth*0.44);
			jigImage.getLayoutParams().width = (int)(App.screenWidth*0.44);
			jigImage.getLayoutParams().height = (int)(App.screenWidth*0.44);
		}
		else{
			eightImage .getLayoutParams().width = (int)(App.screenHeight*0.44);
			eightImage .getLayoutParams().height = (int)(App.screenHeight*0.44);
			jigImage.getLayoutParams().width = (int)(App.screenHeight*0.44);
			jigImage.getLayoutParams().height = (int)(App.screenHeight*0.44);
		}
		eightImage.requestLayout ();
		jigImage.requestLayout ();

		slideImages[0] = (R.drawable.icon_slide1);
		slideImages[1] = (R.drawable.icon_slide2);
		slideImages[2] = (R.drawable.icon_slide3);
		slideImages[3] = (R.drawable.icon_slide4);

		jigImages[0] = (R.drawable.jig_anim_1);
		jigImages[1] = (R.drawable.jig_anim_2);
		jigImages[2] = (R.drawable.jig_anim_3);
		jigImages[3] = (R.drawable.jig_anim_4);

		// The single tick interval equals the total length, so the countdown acts as a repeating
		// two-second timer: onFinish swaps the frame and calls start() again.
		slideTimer =  new CountDownTimer(2000, 2000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// After onDestroy clears the image fields, a pending onFinish neither touches the
				// views nor calls start(), so the cycle stops.
				if(jigImage != null && eightImage != null) {
					jigImage.setImageDrawable(getResources().getDrawable(jigImages[slideIndex]));
					eightImage.setImageDrawable(getResources().getDrawable(slideImages[slideIndex]));
					// Frames run 0, 1, 2, 3; then slideIndex reaches 4, equals the array length
					// and resets to 0.
					slideIndex++;
					if(slideIndex == slideImages.length){
						slideIndex = 0;
					}
					start();
				}
			}
		}.start();

		jigsawHolder = findViewById(R.id.R_L_jigsaw_holder);
		eightHolder =  findViewById(R.id.R_L_eight_holder);
		RelativeLayout middleHolder =  findViewById(R.id.R_L_middle_holder);

		// Each of the three holders opens its own game; only the middle one keeps this screen open
		// underneath.
		eightHolder.setOnClickListener(this::openEightGame);
		jigsawHolder.setOnClickListener(this::openJigsawGame);
		middleHolder.setOnClickListener(this::openMainGame);

		soundButton.setOnClickListener(this);
		removeAdsButton.setOnClickListener(this);

		buyMonthly.setOnClickListener(this::onSubscribeMonthlyClick);
		buyYearly.setOnClickListener(this::onSubscribeYearlyClick);
		buyUnit1.setOnClickListener(this::onUnit1Click);
		buyUnit2.setOnClickListener(this::onUnit2Click);
	}

	// open the eight-puzzle level selection
	public final void openEightGame (View view) {
		// After starting level selection, finish() closes this screen, whereas openMainGame leaves
		// it on the back stack.
		Intent gameIntent = new Intent(getApplicationContext(), Game_Level.class);
		if(soundOn) {
           SoundManager.playSound(1);
        }
		startActivity(gameIntent);
		finish();
	}


	public final void openJigsawGame (View view) {
		// Passes passed_type=jigsaw and sent_from=Select_Category to TabsLight, then finishes this
		// screen like openEightGame.
		Intent gameIntent = new Intent(getApplicationContext(), TabsLight.class);
		gameIntent.putExtra("passed_type", "jigsaw");
		gameIntent.putExtra("sent_from", "Select_Category");
		if(soundOn) {
		   SoundManager.playSound(1);
		}
		startActivity(gameIntent);
		finish();
	}


	// open the 2048 game
	public final void openMainGame (View view) {
		if(soundOn) {
			SoundManager.playSound(1);
		}
		// No finish() call, so this activity stays on the back stack below the 2048 game.
		startActivity(new Intent(this, MainGame.class));
	}

	// send email to developer
	public final void sendContactEmail (Dialog dialog, View v) {
		// Sets the in-memory flag and persists contact_pressed, so handleExitRequest no longer
		// offers the contact prompt on this install.
		contactClicked = true;
		markPreferenceTrue ("contact_pressed");

		Intent email = new Intent(this, Email.class);
		startActivity(email);

		dialog.dismiss();
	}

	// open developer market page
	private void openDeveloperPage() {
		// Tries the market: search URI first; if starting it throws any exception, the http Play
		// search URL is tried, and a second failure is silently ignored.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.Developer_Name)));
		try {
			startActivity(intent);
		} catch (Exception e1) {
			try {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + getString(R.string.Developer_Name)));
				startActivity(intent1);

			} catch (Exception e2) {}
		}
	}

	// open game market page
	private void openMarketPage() {
		// The NO_HISTORY, MULTIPLE_TASK and NEW_DOCUMENT flags open the store page as a separate
		// document task that is kept out of history. Only ActivityNotFoundException switches to
		// the web URL, and a failure of that second startActivity is not caught.
		Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(marketIntent);
		} catch (ActivityNotFoundException notFound) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
					+ getPackageName())));
		}
	}

	// claiming share app
	private void shareApp() {
		// Sends plain text holding the share message, the app name and the Play URL built from the
		// package name; the chooser lets the user pick the target app.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
		sendIntent.putExtra(
				Intent.EXTRA_TEXT,
				"\n" + getString(R.string.ShareMsg) + " " + "\n" + getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id="
						+ getPackageName());
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.txtShare)));
	}

	private void loadPreferences() {
		// Reads the default preferences, not the billing file: the prompt flags default to false,
		// exit_counter to 0 and sound to on.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.rateClicked = prefs.getBoolean("rate_key", false);
		this.shareClicked = prefs.getBoolean("share_pressed", false);
		this.contactClicked = prefs.getBoolean("contact_pressed", false);
		this.exitCounter = prefs.getInt("exit_counter", 0);

		this.soundOn = prefs.getBoolean("sound_state", true);
		updateSoundButton();
	}

	public final void updateSoundButton() {
           if (soundOn) {
              soundButton.setBackgroundResource(R.drawable.sound_on);
        } else {
             soundButton.setBackgroundResource(R.drawable.sound_off);
        }
	}

	/**
	 * commit() writes synchronously; onClick uses this for sound_state.
	 */
	public final void saveDefaultBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	// exit Dialog (Contact Us)
	public final void showContactDialog() {
		// Contact prompt shown by handleExitRequest: Send email opens the Email screen and keeps
		// the app running, while the other button or cancelling the dialog ends the process with
		// System.exit(0).
		final Dialog exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exit_dialog);

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		// The window is 80% of the width and 40% of the height of mainLayout; for example, a 1000
		// by 2000 layout gives an 800 by 800 window. The rate, share and exit dialogs use the same
		// sizing.
		exitDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.80), (int) (mainLayout.getHeight() * 0.40));
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialogMesssage = exitDialog.getWindow().findViewById(R.id.exit_dialogMessage);
		TextView dialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
		dialogTitle.setText(getString(R.string.contact));
		dialogMesssage.setText(getString(R.string.contacting));

		Button confirm = exitDialog.getWindow().findViewById(R.id.confirm);
		Button cancel = exitDialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(font);
		confirm.setTypeface(font);
		cancel.setTypeface(font);

		confirm.setText(getString(R.string.send_email));
		cancel.setText(getString(R.string.exit));
		confirm.setOnClickListener(view -> sendContactEmail(exitDialog, view));

		cancel.setOnClickListener(view -> onContactExitClick(exitDialog, view));

		exitDialog.setOnCancelListener(dialogInterface -> onContactCancel(dialogInterface));
		exitDialog.show();

	}

	/**
	 * Rate prompt: confirming records rate_key, opens the store page and ends the process, and the
	 * other button and cancelling also end it, so every way out of this dialog exits.
	 */
	public final void showRateDialog() {
		final Dialog exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exit_dialog);

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		exitDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.80), (int) (mainLayout.getHeight() * 0.40));
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialogMesssage = exitDialog.getWindow().findViewById(R.id.exit_dialogMessage);
		TextView dialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
		dialogTitle.setText(getString(R.string.rate));
		dialogMesssage.setText(getString(R.string.rating));

		Button confirm = exitDialog.getWindow().findViewById(R.id.confirm);
		Button cancel = exitDialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(font);
		confirm.setTypeface(font);
		cancel.setTypeface(font);

		confirm.setText(getString(R.string.rate));
		cancel.setText(getString(R.string.exit));
		confirm.setOnClickListener(view -> onRateConfirm(exitDialog, view));

		cancel.setOnClickListener(view -> onRateExitClick(exitDialog, view));

		exitDialog.setOnCancelListener(dialogInterface -> onRateCancel(dialogInterface));
		exitDialog.show();

	}

	/**
	 * Writes through the prefs field, which is the same default store that loadPreferences reads
	 * exit_counter from.
	 */
	private void saveExitCounter (String key, Integer v) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, v);
		editor.commit();
	}

	/**
	 * Sets the one-way rate_key, share_pressed and contact_pressed flags; nothing in this class
	 * sets them back to false.
	 */
	public final void markPreferenceTrue (String key) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}

	/**
	 * Share prompt: confirming records share_pressed and opens the share chooser without exiting,
	 * while the other button and cancelling end the process.
	 */
	public final void showShareDialog() {
		final Dialog exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exit_dialog);

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		exitDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.80), (int) (mainLayout.getHeight() * 0.40));
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialogMesssage = exitDialog.getWindow().findViewById(R.id.exit_dialogMessage);
		TextView dialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
		dialogTitle.setText(getString(R.string.App_Sharing));
		dialogMesssage.setText(getString(R.string.shaing));

		Button confirm = exitDialog.getWindow().findViewById(R.id.confirm);
		Button cancel = exitDialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(font);
		confirm.setTypeface(font);
		cancel.setTypeface(font);

		confirm.setText(getString(R.string.App_Sharing));
		cancel.setText(getString(R.string.exit));
		confirm.setOnClickListener(view -> onShareConfirm(exitDialog, view));

		cancel.setOnClickListener(view -> onShareExitClick(exitDialog, view));

		exitDialog.setOnCancelListener(dialogInterface -> onShareCancel(dialogInterface));
		exitDialog.show();

	}


	/**
	 * When offline, the app exits at once, without counting the exit or showing a prompt; when
	 * online, handleExitRequest decides.
	 */
	public final void exitIfConnected() {
		if (isNetworkAvailable(this)) {
			handleExitRequest();
		} else {
			System.exit(0);
		}
	}

	// count exits and now and then ask to rate, share or contact before leaving
	public final void handleExitRequest() {
		// The pre-increment saves the new count before it is tested, so the first exit counts as
		// 1.
		saveExitCounter ("exit_counter", ++exitCounter);

		// The prompt follows the count mod 5: 2 asks to rate, 3 to share and 4 to contact, while 0
		// and 1 exit directly. Share and contact stop after count 19, but rate does not, so count
		// 22 still asks to rate if never rated and count 23 exits. A prompt already acted on falls
		// through to exit.
		if (exitCounter  % 5 == 2 && !rateClicked ) {
			showRateDialog();
		} else if (exitCounter % 5 == 3 && !shareClicked && exitCounter < 20) {
			showShareDialog();
		} else if (exitCounter  % 5 == 4  && !contactClicked && exitCounter < 20) {
			showContactDialog();
		} else {
			System.exit(0);
		}
	}

	/**
	 * Any active network counts as available, whether or not it reaches the internet;
	 * getActiveNetworkInfo returns null when no network is active.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null)
			return true;
		else
			return false;
	}



	public final void onMenuItemSelected(View view, int position) {
		if(soundOn) {
			SoundManager.playSound(1);
		}
 		// Position 1 (rate) opens the store page directly without recording rate_key, and position
 		// 3 opens Email without setting contactClicked. Only exit goes through exitIfConnected.
 		switch (position) {
		case 0:
			shareApp();
			break;
		case 1:
			openMarketPage();
			break;
		case 2:
			openDeveloperPage();
			break;
		case 3:
			startActivity(new Intent(this, Email.class));
			break;
		case 4:
			exitIfConnected();
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == soundButton) {
			 // Turning sound off stays silent; turning it on plays sound 0 first. Both branches
			 // persist sound_state so that loadPreferences restores it.
			 if (soundOn) {
				 soundOn = false;
                 updateSoundButton();
                 saveDefaultBoolean("sound_state", false);
             } else {
            	 SoundManager.playSound(0);
             	 soundOn = true;
                 updateSoundButton();
                 saveDefaultBoolean("sound_state", true);
               }
		} else if (view == removeAdsButton) {
			// The panel is looked up only here, so removeAdsPanel is non-null only after the first
			// open. removeAdsShown is set in the same step, which keeps onBackPressed from using
			// the panel before then.
			removeAdsPanel = findViewById(R.id.remove_ads_select);
			Animation buttonsAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_up);
			removeAdsPanel.startAnimation(buttonsAnimation);
			removeAdsPanel.setVisibility(View.VISIBLE);
			removeAdsShown = true;

		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open remove-ads panel; otherwise it shows the exit dialog, whose
		// exit path skips the network check that the menu's exit uses.
		if (removeAdsShown) {
			removeAdsShown = false;
			Animation buttonsAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_down);
			removeAdsPanel.startAnimation(buttonsAnimation);
			removeAdsPanel.setVisibility(View.GONE);
		} else {
			showExitDialog();
		}
	}

	@Override
	public void onDestroy() {
		// The connection is ended before the timer is cancelled and the views are cleared; a timer
		// callback still in flight then finds the image fields null and stops.
		if(billingClient != null )
			billingClient.endConnection();
		try{
			if (slideTimer != null) {
				slideTimer.cancel();
				slideTimer = null;
			}
		}
		catch (Exception e){}
		soundButton = null;
		removeAdsButton = null;
		menuButton = null;
		eightImage = null;
		jigImage = null;
		jigsawHolder = null;
		eightHolder = null;
		slideImages = null;
		jigImages = null;
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	// show exit dialog
	private void showExitDialog() {
		final Dialog exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exit_dialog2);

		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		exitDialog.getWindow().setLayout((int) (mainLayout.getWidth() * 0.80), (int) (mainLayout.getHeight() * 0.40));
		exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView dialogTitle = exitDialog.getWindow().findViewById(R.id.exit_dialogTitle);
        
		Button confirm = exitDialog.getWindow().findViewById(R.id.confirm);
		Button cancel = exitDialog.getWindow().findViewById(R.id.cancel);

		dialogTitle.setTypeface(font);
		confirm.setTypeface(font);
		cancel.setTypeface(font);

		// The button with id confirm only closes the dialog and keeps the user here; the button
		// with id cancel runs handleExitRequest, which may show a prompt or exit. Back just closes
		// the dialog.
		confirm.setOnClickListener(view -> onDialogCancelClick(exitDialog, view));
		cancel.setOnClickListener(view -> onExitCancelClick(exitDialog, view));

		exitDialog.setOnCancelListener(dialogInterface -> onDialogDismissIgnored(dialogInterface));

		exitDialog.show();
	}

	private void showMessage(String message) {
		// Exceptions from StyledToast are swallowed, so a failed message does not interrupt the
		// calling billing callback.
		try {
			StyledToast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// start() restarts the two-second countdown and resumes the slideshow paused in onPause;
		// it also runs right after onCreate, restarting the timer that initViews began.
		slideTimer.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling pauses the slideshow while the screen is hidden; onResume starts it again.
		if(slideTimer != null)
			slideTimer.cancel();
	}
    
	@Override
	public void onStop() {
		try {
			if(slideTimer != null)
				slideTimer.cancel();
		}
		catch (Exception e){}
		super.onStop();
	}

	public static void onDialogCancelClick(Dialog dialog, View v) {
		dialog.dismiss();
	}

	public static void onDialogDismissIgnored(DialogInterface dialogInterface) {
	}

	public static void onRateExitClick(Dialog dialog, View v) {
		dialog.dismiss();
		System.exit(0);
	}

	public final void onRateConfirm(Dialog dialog, View v) {
		// rateClicked and rate_key are set before the store page opens and System.exit(0) ends the
		// process, so later exits skip the rate prompt.
		rateClicked = true;
		markPreferenceTrue ("rate_key");

		openMarketPage();
		System.exit(0);
		dialog.dismiss();
	}

	public static void onRateCancel(DialogInterface dialogInterface) {
		System.exit(0);
	}

	public static void onContactExitClick(Dialog dialog, View v) {
		dialog.dismiss();
		System.exit(0);
	}

	public static void onContactCancel(DialogInterface dialogInterface) {
		System.exit(0);
	}

	public final void onShareConfirm (Dialog dialog, View v) {
		// Unlike the other buttons in the prompt dialogs, this one keeps the process alive after
		// opening the share chooser.
		shareClicked = true;
		markPreferenceTrue("share_pressed");
		shareApp();
		dialog.dismiss();
	}

	public final void onExitCancelClick(Dialog dialog, View v) {
		// Counts the exit first, so a rate, share or contact prompt can open before this dialog is
		// dismissed.
		handleExitRequest();
		dialog.dismiss();
	}

	public static void onShareExitClick(Dialog dialog, View v) {
		dialog.dismiss();
		System.exit(0);
	}

	public static void onShareCancel(DialogInterface dialogInterface) {
		System.exit(0);
	}

	private void updateCredits(int units) {
		// Adds units to the Credits total in the default preferences. When nothing is stored, the
		// base is R.string.initial_credits parsed as an int, and parseInt throws
		// NumberFormatException if that string is not numeric. For example, a stored 30 plus 50
		// saves 80.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		int creditsAmount = PreferenceManager.getDefaultSharedPreferences(this).getInt("Credits",
				Integer.parseInt(getString(R.string.initial_credits)))
				+ units;
		editor.putInt("Credits", creditsAmount);
		editor.commit();
	}


	private void queryAllProducts () {

		// Sends two independent async queries: one for all subscription ids, and one for
		// consumable and non-consumable ids together as INAPP. Each response copies matching
		// prices into the static fields, then posts refreshPriceLabels to the UI thread, where
		// views may be touched.
		List<QueryProductDetailsParams.Product> subsProductList = new ArrayList<>();
		for (String id : Config.subscriptionIds) {
			subsProductList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
		}
		QueryProductDetailsParams subsQueryParams = QueryProductDetailsParams.newBuilder().setProductList(subsProductList).build();
		billingClient.queryProductDetailsAsync(subsQueryParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				// A failed or empty response keeps the previous static prices and skips the
				// refresh.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
						productDetailsList.size() > 0) {
					// Process the result.
					for (ProductDetails productDetails : productDetailsList) {
						// Only monthlyId and yearlyId have labels; the price shown is the first
						// pricing phase of the first offer, so getSubscriptionOfferDetails must
						// return at least one offer.
						if (productDetails.getProductId().equals(Config.monthlyId))
							Select_category.setMonthlyPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
						else if (productDetails.getProductId().equals(Config.yearlyId))
							Select_category.setYearlyPrice(productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());

					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Select_category.callRefreshPrices (Select_category.this);
						}
					});

				}
			}
		});

		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for (String id : Config.consumableIds) {
			productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
		}

        for (String id : Config.nonConsumableIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        }

		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
						productDetailsList.size() > 0) {
					// Process the result.
					for (ProductDetails productDetails : productDetailsList) {
						// Only unit1Id and unit2Id have labels, and other in-app products in the
						// response are ignored; getOneTimePurchaseOfferDetails must be non-null
						// for these two.
						if (productDetails.getProductId().equals(Config.unit1Id))
							Select_category.setUnit1Price(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
						else if (productDetails.getProductId().equals(Config.unit2Id))
							Select_category.setUnit2Price(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());

					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Select_category.callRefreshPrices (Select_category.this);
						}
					});

				}
			}
		});

	}

	private void refreshPriceLabels () {
		priceMonthly.setText(monthlyPrice);
		priceYearly.setText(yearlyPrice);
		priceUnit1.setText(unit1Price);
		priceUnit2.setText(unit2Price);
		// A true flag in the billing file sets the subscribed text; a false flag leaves the label
		// as it is.
		if (isSubscribed(Config.monthlyId)) {
			subscribedMonthly.setText(getString(R.string.status_subscriped));
		}

		if(isSubscribed(Config.yearlyId)) {
			subscribedYearly.setText(getString(R.string.status_subscriped));
		}
	}

	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// Checks the purchase JSON signature against Config.publicKey through Security; an
			// IOException counts as a failed check, so the purchase is treated as invalid.
			return Security.verifyPurchase(Config.publicKey, signedData, signature);
		} catch (IOException e) {
			return false;
		}
	}

	private SharedPreferences getPrefs() {
		// Billing state lives in a private file named billing, separate from the default
		// preferences. Keys are product ids: booleans mark owned non-consumables and
		// subscriptions, and ints count consumptions.
		return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getPrefsEditor() {
		return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE).edit();
	}

	private boolean getBooleanPref(String productId) {
		return getPrefs().getBoolean(productId, false);
	}
	private int getIntPref(String productId) {
		return getPrefs().getInt(productId, 0);
	}

	/**
	 * Same store and effect as saveBooleanPref; subscription flags are written through this method
	 * and non-consumable flags through saveBooleanPref.
	 */
	private void persistBoolean(String key, boolean value) {

		getPrefsEditor().putBoolean(key, value).commit();
	}
	private void saveIntPref(String key, int value) {

		getPrefsEditor().putInt(key, value).commit();
	}

	private void saveBooleanPref(String key, boolean value) {

		getPrefsEditor().putBoolean(key, value).commit();

	}
	/**
	 * Reads the same key space as getBooleanPref; an id that was never stored reads false.
	 */
	private boolean isSubscribed(String productId) {
		return getPrefs().getBoolean(productId, false);
	}

	public final void purchaseSubscription(final String productId) {
		// An id already flagged as subscribed is refused with a message naming it through the
		// string resource of the same name. Otherwise the SUBS flow is launched, after the client
		// is rebuilt and connected if it is not ready.
		if (isSubscribed(productId)) {
			String itemName = getString(getResources().getIdentifier(productId, "string", getPackageName()));
			showMessage(getString(R.string.subcribe_item)+ ' ' + itemName + ' ' + getString(R.string.already_subscriber));
		} else {
			if( billingClient.isReady()) {
				launchPurchase(productId, BillingClient.ProductType.SUBS);
			} else {
				// A fresh client replaces the field, and the purchase starts only from its setup
				// callback; a setup failure is reported on the UI thread.
				billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
				billingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							launchPurchase (productId, BillingClient.ProductType.SUBS);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A dedicated no-account message is shown only when the debug
									// text equals this exact string; any other failure shows the
									// raw debug message.
									if (billingResult.getDebugMessage().equals("Google Play In-app Billing API version is less than 3")) {
										showMessage(getString(R.string.error) + ' ' + getString(R.string.no_google_account));
									} else {
										showMessage(getString(R.string.error) + ' ' + billingResult.getDebugMessage());
									}
								}
							});

						}
					}

					@Override
					public void onBillingServiceDisconnected() {

					}
				});

			}
		}
	}

	public final void purchaseInApp (final String productId) {
		// There is no ownership check here: in-app purchases go straight to launchPurchase, or
		// first through a reconnect when the client is not ready. A dropped connection is reported
		// by toast.
		if( billingClient.isReady()) {
			Log.e("dev_testing", "ready " );
			launchPurchase(productId, BillingClient.ProductType.INAPP);
		} else {
			billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						launchPurchase (productId, BillingClient.ProductType.INAPP);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
							}
						});

					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Service Disconnected " , Toast.LENGTH_SHORT).show();
						}
					});
				}
			});

		}
	}

		private void initBilling() {
			// The initial client; a successful setup loads prices, then reconciles INAPP and SUBS
			// ownership against the purchases Play currently returns.
			billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						queryAllProducts();
						// handleInappPurchases consumes and acknowledges; the code after it then
						// rewrites every non-consumable flag to match this list.
						billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
								new PurchasesResponseListener() {
									@Override
									public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> list) {
										if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											// Process the result.
											if (list.size() > 0)
												handleInappPurchases(list);

											// Collects each non-consumable index seen in the list,
											// so that indexes never seen can be cleared
											// afterwards.
											ArrayList<Integer> index_Unit = new ArrayList<>();
											if (list.size() > 0) {
												for (int i = 0; i < list.size(); i++) {
													String productId = "";
													// If one purchase holds several non-consumable ids,
													// the last one in Config order wins, because
													// productId is overwritten.
													for (int j = 0; j < Config.nonConsumableIds.size(); j++) {
														if (list.get(i).getProducts().contains(Config.nonConsumableIds.get(j))) {
															productId = Config.nonConsumableIds.get(j);
														}
													}
													int index = Config.nonConsumableIds.indexOf(productId);
													if (index > -1) {
														index_Unit.add(index);

														// An item counts as owned only when its purchase is
														// PURCHASED and its signature verifies; pending,
														// unknown or badly signed purchases clear the flag.
														if (list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED
																&& verifyPurchase(list.get(i).getOriginalJson(), list.get(i).getSignature())) {

														saveBooleanFrom(Select_category.this, Config.nonConsumableIds.get(index), true);

														} else {
              												saveBooleanFrom(Select_category.this, Config.nonConsumableIds.get(index), false);
														}
													}
												}

												// set outstanding canceled items to false
												for (int i = 0; i < Config.nonConsumableIds.size(); i++) {
													// For example, a list holding only a valid purchase
													// of nonConsumableIds[1] leaves index 1 true, and
													// this loop sets every other index to false.
													if (index_Unit.indexOf(i) == -1) {

                   									   saveBooleanFrom(Select_category.this, Config.nonConsumableIds.get(i), false);
													}
												}

											} else {
												// set to false if all uncovered products
												for (int i = 0; i < Config.nonConsumableIds.size(); i++) {

            										saveBooleanFrom(Select_category.this, Config.nonConsumableIds.get(i), false);
												}
											}

										} else {
											// A failed query changes no flags; it logs a
											// Billing_Error event tagged with packageSuffix, and
											// any exception from analytics is swallowed.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try{

														setAnalytics(Select_category.this, FirebaseAnalytics.getInstance(Select_category.this));
														Bundle bundle = new Bundle();
														bundle.putInt("item_category", billingResult.getResponseCode());
														bundle.putString("item_category2", packageSuffix + " init_billing Error queryPurchasesAsync inapp "+billingResult.getDebugMessage());
														getAnalytics(Select_category.this).logEvent("Billing_Error", bundle);
													}catch (Exception e){}
												}
											});

										}
									}
								});

						// The SUBS pass mirrors the INAPP pass over subscriptionIds but writes
						// through persistBooleanFrom, so a subscription missing from the list
						// loses its flag.
						billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
								new PurchasesResponseListener() {
									@Override
									public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> list) {
										if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											// Process the result.
											if (list.size() > 0)
												handleSubsPurchases(list);

											ArrayList<Integer> index_Unit = new ArrayList<>();
											if (list.size() > 0) {
												for (int i = 0; i < list.size(); i++) {
													String productId = "";
													for (int j = 0; j < Config.subscriptionIds.size(); j++) {
														if (list.get(i).getProducts().contains(Config.subscriptionIds.get(j))) {
															productId = Config.subscriptionIds.get(j);
														}
													}
													int index = Config.subscriptionIds.indexOf(productId);
													if (index > -1) {
														index_Unit.add(index);

														if (list.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED
																&& verifyPurchase(list.get(i).getOriginalJson(), list.get(i).getSignature())) {

                            								persistBooleanFrom (Select_category.this, Config.subscriptionIds.get(index), true);

														} else {

                            								persistBooleanFrom (Select_category.this, Config.subscriptionIds.get(index), false);
														}
													}
												}

												// set outstanding canceled items to false
												for (int i = 0; i < Config.subscriptionIds.size(); i++) {
													if (index_Unit.indexOf(i) == -1) {

                                   						 persistBooleanFrom (Select_category.this, Config.subscriptionIds.get(i), false);
													}
												}

											} else {
												// set to false if all uncovered products
												for (int i = 0; i < Config.subscriptionIds.size(); i++) {

                                    				persistBooleanFrom (Select_category.this, Config.subscriptionIds.get(i), false);
												}
											}

										} else {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {

													try{
														setAnalytics(Select_category.this, FirebaseAnalytics.getInstance(Select_category.this));
														Bundle bundle = new Bundle();
														bundle.putInt("item_category", billingResult.getResponseCode());
														bundle.putString("item_category2", packageSuffix + " init_billing Error queryPurchasesAsync sub " + billingResult.getDebugMessage());
														getAnalytics(Select_category.this).logEvent("Billing_Error", bundle);
													}
													catch (Exception e){}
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

			// This call runs at once, before any billing callback, so it shows cached static
			// prices and stored subscription flags.
			refreshPriceLabels ();
		}



    public static BillingClient getBillingClient (Select_category activityRef) {
	   return activityRef.billingClient;
	}
    
	public void handleInappPurchases (List<Purchase> purchases) {
		// Each purchase is matched against every consumable id and then every non-consumable id,
		// so a purchase that lists several ids is handled once per match. Called from both the
		// startup query and onPurchasesUpdated.
		for (int i = 0; i < purchases.size(); i++) {
			for (int j = 0; j < Config.consumableIds.size(); j++) {
				if(	purchases.get(i).getProducts().contains(Config.consumableIds.get(j)) )	 {
					if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						// A consumable that fails verification is neither consumed nor credited;
						// the failure is logged as Billing_Error and shown as the invalid-purchase
						// toast.
						if (!verifyPurchase(purchases.get(i).getOriginalJson(), purchases.get(i).getSignature())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try{
										setAnalytics(Select_category.this, FirebaseAnalytics.getInstance(Select_category.this));
										Bundle bundle = new Bundle();
										bundle.putString("item_category2", packageSuffix + " Error : Invalid Purchase");
										getAnalytics(Select_category.this).logEvent("Billing_Error", bundle);
									}catch (Exception e){}
									Toast.makeText(getApplicationContext(), getString(R.string.invalid_Purchase), Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// Credit is given only when ConsumeListener sees an OK result and
							// posts ConsumeUiUpdater, which uses index j to pick the product.
							ConsumeParams consumeParams =
									ConsumeParams.newBuilder()
											.setPurchaseToken(purchases.get(i).getPurchaseToken())
											.build();
							ConsumeListener listener = new ConsumeListener(this, j);
							billingClient.consumeAsync (consumeParams, listener);
						}
					} else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
						// Copying j into an effectively final local lets the anonymous Runnable
						// capture it, because j itself keeps changing in the loop.
						int index = j;
						runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
								Toast.makeText(getApplicationContext(), "Purchase Item " + Config.consumableIds.get(index) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
							}

						});


					} else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
						int index = j;
						runOnUiThread(new Runnable() {
            				     @Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Purchase Item " + Config.consumableIds.get(index) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
									refreshPriceLabels ();
								}
							}
                        );
					}
				}
			}

			for (int j = 0; j < Config.nonConsumableIds.size(); j++) {
				if(	purchases.get(i).getProducts().contains(Config.nonConsumableIds.get(j)) )	 {
					if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						if (!verifyPurchase(purchases.get(i).getOriginalJson(), purchases.get(i).getSignature())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// An unacknowledged purchase is acknowledged, and AcknowledgeUiUpdater
							// sets its flag on success. An already acknowledged purchase only sets
							// a flag that is still false, so the toast is not repeated for items
							// already recorded.
							if(!purchases.get(i).isAcknowledged()) {
								com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
										com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(purchases.get(i).getPurchaseToken())
												.build();
								AcknowledgeListener listener = new AcknowledgeListener( this, j);
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
							} else {
								if (!getBooleanPref(Config.nonConsumableIds.get(j))) {
									int index = j;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											saveBooleanFrom(Select_category.this, Config.nonConsumableIds.get(index), true);
											Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableIds.get(index) + " is Purchased.", Toast.LENGTH_SHORT).show();
											refreshPriceLabels ();
 										}
									}
									);
								}
							}
						}
					} else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
						int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableIds.get(index) + " Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();
							}
						});
 					} else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
						int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// An unknown purchase state clears ownership for this
								// non-consumable.
								saveBooleanFrom(Select_category.this, Config.nonConsumableIds.get(index), false);
								Toast.makeText(getApplicationContext(), "Purchase Item " + Config.nonConsumableIds.get(index) + " Purchase Status Unknown", Toast.LENGTH_SHORT).show();
 								refreshPriceLabels ();
							}
						});

                    }
				}
			}
		}
	}

	public void handleSubsPurchases (List<Purchase> purchases) {
		// Follows the non-consumable pass, but over subscriptionIds. Verified unacknowledged
		// subscriptions go through SubscribeAcknowledgeListener, acknowledged ones set a missing
		// flag, pending ones show a message and log a Billing event, and unknown ones clear the
		// flag.
		for (int i = 0; i < purchases.size(); i++) {
			for (int j = 0; j < Config.subscriptionIds.size(); j++) {
				if(	purchases.get(i).getProducts().contains(Config.subscriptionIds.get(j)) ) {
					if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
						if (!verifyPurchase(purchases.get(i).getOriginalJson(), purchases.get(i).getSignature())) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							if (!purchases.get(i).isAcknowledged()) {
								com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
										com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(purchases.get(i).getPurchaseToken())
												.build();

								SubscribeAcknowledgeListener listener = new SubscribeAcknowledgeListener(this, j);
								billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
							} else {
								if (!isSubscribed(Config.subscriptionIds.get(j))) {
									int index = j;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											persistBooleanFrom(Select_category.this, Config.subscriptionIds.get(index), true);
											Toast.makeText(getApplicationContext(), "Subscribe Item " + Config.subscriptionIds.get(index) + " is Subscribed.", Toast.LENGTH_SHORT).show();
											refreshPriceLabels ();
										}
									});
								}
							}
						}
					} else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
						int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The name comes from the string resource named after the
								// subscription id; if that resource is missing, getString throws
								// inside this runnable.
								String itemName = Select_category.this.getString(Select_category.this.getResources().getIdentifier(Config.subscriptionIds.get(index), "string", Select_category.this.getPackageName()));
								showMessage(getString(R.string.subcribe_item)+ ' ' + itemName + ' ' + getString(R.string.purchase_pending));
								try{
									FirebaseAnalytics instance = FirebaseAnalytics.getInstance(Select_category.this);
									Bundle bundle = new Bundle();
									bundle.putString("purchase_pending", " "+getSuffix(Select_category.this)+" "+Config.subscriptionIds.get(index));
									instance.logEvent("Billing", bundle);
								}catch (Exception e){}
							}
						});
					} else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
						int index = j;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								persistBooleanFrom (Select_category.this, Config.subscriptionIds.get(index),  false);
								refreshPriceLabels ();

								String itemName = getString(Select_category.this.getResources().getIdentifier(Config.subscriptionIds.get(index), "string", Select_category.this.getPackageName()));
								showMessage(Select_category.this.getString(R.string.subcribe_item)+ ' ' + itemName + ' ' + Select_category.this.getString(R.string.purchase_Unknown));
								refreshPriceLabels ();

								try{
									FirebaseAnalytics instance = FirebaseAnalytics.getInstance(Select_category.this);
									Bundle bundle = new Bundle();
									bundle.putString("purchase_Unknown", " "+getSuffix(Select_category.this)+" "+Config.subscriptionIds.get(index));
									instance.logEvent("Billing", bundle);
								}catch (Exception e){}

							}
						});
					}
				}
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
		// The same list goes to both handlers, and each acts only on ids from its own lists. A
		// null list with an OK code falls through to the final else and shows the error toast.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			handleInappPurchases(list);
			handleSubsPurchases(list);
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			Log.e("dev_testing", "onPurchasesUpdated ITEM_ALREADY_OWNED" + billingResult.getResponseCode());
			billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
					new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult purchasesResult, List<Purchase> purchases) {
							if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (purchases.size() > 0)
									handleSubsPurchases(purchases);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), " Error queryPurchasesAsync on onPurchasesUpdated type subs " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// A cancellation is logged as Billing_Error with packageSuffix and shown as a toast;
			// no stored state changes.
			Log.e("dev_testing", "onPurchasesUpdated USER_CANCELED" + billingResult.getResponseCode());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						setAnalytics(Select_category.this, FirebaseAnalytics.getInstance(Select_category.this));
						Bundle bundle = new Bundle();
						bundle.putInt("item_category", billingResult.getResponseCode());
						bundle.putString("item_category2", packageSuffix + " purchase canceled " + billingResult.getDebugMessage());
						getAnalytics(Select_category.this).logEvent("Billing_Error", bundle);
					}catch (Exception e){}
					Toast.makeText(getApplicationContext(), getString(R.string.purchase_canceled), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Error onPurchasesUpdated " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
					Log.e("dev_testing", "error onPurchasesUpdated" + billingResult.getResponseCode());
				}
			});
		}
	}

    public final void launchPurchase (String productId, String productType) {
        Log.e("dev_testing", "initiatePurchase " + productId + ' ' + productType );
        // Fetches details for this one product, then starts the Play purchase screen with the
        // first result; the outcome arrives later in onPurchasesUpdated.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                Log.e("dev_testing", "billingResult " + billingResult + ' ' + productDetailsList.size());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsList.size() > 0) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        BillingFlowParams.ProductDetailsParams productDetailsParams;

                        if(productType.equals(BillingClient.ProductType.SUBS)) {
                            // A subscription must carry the offer token of its first offer; in-app
                            // products need none.
                            String offerToken = productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken();
                            productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0))
                                            .setOfferToken(offerToken)
                                            .build();
                        } else {

                            productDetailsParams =
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetailsList.get(0))
                                            .build();
                        }

                        productDetailsParamsList.add(productDetailsParams);
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        // The flow is launched on whatever client the field holds at this moment,
                        // not necessarily the one that ran the query.
                        getBillingClient(Select_category.this).launchBillingFlow(Select_category.this, billingFlowParams);
                        Log.e("dev_testing", "launchBillingFlow " );
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Initiating Purchase Item " + productId + " not Found", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Initiating Purchase Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            Log.e("dev_testing", "Initiating Purchase Error " + billingResult.getDebugMessage() );
                        }
                    });

                }
            }
        });
    }
	/**
	 * Each purchase button maps to one Config id: monthly and yearly use the subscription path,
	 * and unit1 and unit2 use the in-app path.
	 */
	public final void onSubscribeMonthlyClick (View view) {
		purchaseSubscription(Config.monthlyId);
	}
	public final void onSubscribeYearlyClick (View view) {
		purchaseSubscription (Config.yearlyId);
	}
	public final void onUnit1Click (View view) {
		purchaseInApp(Config.unit1Id);
		Log.e("dev_testing", "onConsumeClick " + Config.unit1Id );
}
	public final void onUnit2Click (View view) {
		purchaseInApp (Config.unit2Id);
	}
	/**
	 * Called from the product details callbacks before the labels are refreshed.
	 */
	public static void setMonthlyPrice (String data) {
		monthlyPrice = data;
	}
	public static void setUnit2Price (String data) {
		unit2Price = data;
	}
	public static void setUnit1Price (String data) {
		unit1Price = data;
	}
	public static void setYearlyPrice (String data) {
		yearlyPrice = data;
	}

	/**
	 * These static bridges let the listener and updater classes reach this activity's private
	 * members; each acts only on the instance passed in.
	 */
	public static void setAnalytics (Select_category activityRef, FirebaseAnalytics fa) {
		activityRef.analytics = fa;
	}

	public static FirebaseAnalytics getAnalytics (Select_category activityRef) {
		return activityRef.analytics;
	}

	/**
	 * Sets TextView text, so it must run on the UI thread; the callers either post it with
	 * runOnUiThread or already run inside a posted runnable.
	 */
	public static void callRefreshPrices(Select_category activityRef) {
		activityRef.refreshPriceLabels ();
	}

	public static void showMessageFrom(Select_category activityRef, String str) {
		activityRef.showMessage(str);
	}

	public static void addCreditsFrom(Select_category activityRef, int value) {
		activityRef.updateCredits(value);
	}

	/**
	 * saveBooleanFrom carries non-consumable flags and persistBooleanFrom carries subscription
	 * flags; both write to the same billing file.
	 */
	public static void saveBooleanFrom(Select_category activityRef, String key, boolean value) {
		activityRef.saveBooleanPref(key, value);
	}

	public static void saveIntFrom(Select_category activityRef, String key, int value) {
		activityRef.saveIntPref(key, value);
	}

	public static int getIntFrom(Select_category activityRef, String key) {
		return activityRef.getIntPref(key);
	}

	public static void persistBooleanFrom(Select_category activityRef, String key, boolean value) {
		activityRef.persistBoolean (key, value);
	}

	public static int[] getSlideImages(Select_category activityRef) {
		return activityRef.slideImages;
	}
	public static int[] getJigImages(Select_category activityRef) {
		return activityRef.jigImages;
	}
	public static ImageView getEightImage(Select_category activityRef) {
		return activityRef.eightImage;
	}
	public static ImageView getJigImage(Select_category activityRef) {
		return activityRef.jigImage;
	}
	public static String getSuffix(Select_category activityRef) {
		return activityRef.packageSuffix;
	}

}
