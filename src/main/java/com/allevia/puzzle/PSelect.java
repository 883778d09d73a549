/*
 * Lets the player preview a puzzle picture and pick a grid size before starting PlayingActivity.
 * onCreate reads the picture source from the launching intent, sizes the preview and loads the
 * picture by type: Others downloads an image, while Photo, Gallery and Assets decode a local file.
 * The level cards in a DiscreteScrollView drive the grid choice. When the centred card changes,
 * applyLevel sets the static levelDimen and a matching mask overlay, and stores the card index,
 * which loadPreferences reads back so the picker reopens on that card. onPlayClicked fills
 * playIntent, built in initViews, with the path, grid size and type, then starts the game.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.dravorio.app.App;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import storage.JigsawStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PSelect extends Activity implements
        DiscreteScrollView.ScrollStateChangeListener,
        DiscreteScrollView.OnItemChangedListener,
        View.OnClickListener {
	/**
	 * Static and so shared across instances. After loadPreferences it briefly holds the stored
	 * card index, which initViews scrolls to. applyLevel then replaces it with the grid side, and
	 * onPlayClicked passes that value on.
	 */
	public static int levelDimen = 4;
	public int position;
	public boolean soundOn;
	public String difficulty;
	public String type;
	public Intent playIntent;
	public Button playButton;
	public Button backButton;
	public DiscreteScrollView cityPicker;
	public ImageView selectImageView;
	public RelativeLayout selectorHolder;
	public static ArrayList jigsawStates = new ArrayList<>();

	/**
	 * Set from the intent's "path" extra; for Others it may be replaced by the cached download.
	 */
	public String path = "";
	/**
	 * Keeps the intent's "path" extra unchanged, even after path is replaced, and is sent to the
	 * game as "path1".
	 */
	public String path1 = "";
	public String categoryId = "";
	public String categoryName = "";
	public String comingFrom = "";
	public ClassAds ads;
	/**
	 * Lets onResume tell the resume that follows onCreate apart from later ones.
	 */
	public boolean firstResume = true;
	public Bitmap bitmap;
	
	public ImageView maskImageView;

	/**
	 * type gets a default here, but onCreate overwrites it from the intent.
	 */
	public PSelect() {
		this.difficulty = "easy";
		this.type = "Normal";
	}
	

	/**
	 * Depth-first: children are removed before their parent, because a directory is only deleted
	 * once it is empty. A missing file is not a directory, and the false result of its delete is
	 * ignored.
	 */
	public final void deleteRecursively(File file) {
		if (file.isDirectory())
			for (File child : file.listFiles())
				deleteRecursively(child);

		file.delete(); 

	}
	
	/**
	 * commit writes synchronously, so the value is stored before the next scroll event reads or
	 * overwrites it.
	 */
	public final void saveIntPref(String Key, int Val) {
		SharedPreferences sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(this);        
		SharedPreferences.Editor editor = sharedPreferencesDefault.edit();
        editor.putInt(Key, Val);         
        editor.commit();
    }
	
	/**
	 * Stretches each axis on its own, so aspect ratio is not kept. For example, 500x250 scaled to
	 * 1060x1060 gives scaleX 2.12 and scaleY 4.24. The filter flag smooths the enlarged pixels.
	 */
	public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
	        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

	        float scaleX = newWidth/(float) bitmapToScale.getWidth();
	        float scaleY = newHeight/(float) bitmapToScale.getHeight();
	        float pivotX = 0;
	        float pivotY = 0;

	        Matrix scaleMatrix = new Matrix();
	        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

	        Canvas canvas = new Canvas(scaledBitmap);
	        canvas.setMatrix(scaleMatrix);
	        canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));       
	        return scaledBitmap;
	}

	
	public boolean saveJpeg(String filePath,Bitmap bm)
	{
	    try (FileOutputStream out = new FileOutputStream(new File(filePath))) {
	        // Quality 100 means the least JPEG compression. Any failure is logged and reported
	        // as false; the stream is closed either way.
	        return bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
	                    }
	                    catch (Exception e) 
	                    {
	                        e.printStackTrace();
	                        return false;
	                    }
	}

	/**
	 * The picker's holders are assumed to be CityCardAdapter.CityViewHolder, so each callback
	 * casts before delegating.
	 */
	@Override
	public void onScrollStart(RecyclerView.ViewHolder holder, int position) {
		// Resets the card that is leaving the centre.
		releaseHolder((CityCardAdapter.CityViewHolder) holder, position);
	}

	@Override
	public void onCurrentItemChanged(RecyclerView.ViewHolder holder, int position) {
		// The holder may be null here; applyLevel checks for that.
		applyLevel((CityCardAdapter.CityViewHolder) holder, position);
	}

	@Override
	public void onScrollEnd(RecyclerView.ViewHolder holder, int position) {
		onItemSelected((CityCardAdapter.CityViewHolder) holder, position);
	}

	@Override
	public void onScroll(float scrollPosition, int previousPosition, int newPosition, RecyclerView.ViewHolder currentHolder, RecyclerView.ViewHolder newCurrent) {
		onItemMoved(scrollPosition, previousPosition, newPosition, (CityCardAdapter.CityViewHolder) currentHolder, (CityCardAdapter.CityViewHolder) newCurrent);
	}
	
@Override
	public void onCreate(Bundle savedInstanceState) {
	try {
        // Only API level 26 exactly gets an unspecified orientation; every other level is locked
        // to portrait. Any exception from the request is swallowed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    } catch (Exception ignored) {
    }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector);
		// Ads exist only when neither billing flag is set. onResume and onDestroy repeat the same
		// test before touching ads.
		if (!getBooleanPref(Config.NO_ADS_KEY) && !getBooleanPref(Config.PREMIUM_KEY)) {
			ads = new ClassAds();
			this.ads.setup(this);
		}
		Intent intent = getIntent();
		this.position = intent.getIntExtra("position", 0);
		this.type = intent.getStringExtra("type");
		this.path = intent.getStringExtra("path");
		this.path1 = intent.getStringExtra("path");
		Log.e("alex_testing","pselect path is " + path);
		this.categoryId = intent.getStringExtra("category_id");
		this.categoryName = intent.getStringExtra("category_name");
		this.comingFrom = intent.getStringExtra("coming_from");
		// Must run before initViews, which scrolls the picker to the levelDimen value read here.
		loadPreferences();
		initViews();
		
		// The shorter screen side sets the preview size: width 4/5 and height 4/6 of it. For a
		// 1080-wide portrait screen this gives 864 by 720.
		if (App.screenHeight > App.screenWidth) {
			this.selectImageView
					.getLayoutParams().width = (4 * App.screenWidth) / 5;
			this.selectorHolder.getLayoutParams().width = (4 * App.screenWidth) / 5;
			this.selectImageView
					.getLayoutParams().height = (4 * App.screenWidth) / 6;
			this.selectorHolder.getLayoutParams().height = (4 * App.screenWidth) / 6;
		} else {
			this.selectImageView.getLayoutParams().width = (4 * App.screenHeight) / 5;
			this.selectorHolder.getLayoutParams().width = (4 * App.screenHeight) / 5;
			this.selectImageView.getLayoutParams().height = (4 * App.screenHeight) / 6;
			this.selectorHolder.getLayoutParams().height = (4 * App.screenHeight) / 6;
		}
		this.selectImageView.requestLayout();
		this.selectorHolder.requestLayout();
		switch (this.type) {
			case "Others":
				// Clears the files kept under levelDir(99999) before a new picture is loaded.
				deleteRecursively(new File(levelDir(99999)));
				BitmapFactory.Options opts = new BitmapFactory.Options();
	            opts.inPreferredConfig = Bitmap.Config.ALPHA_8;
	            DisplayMetrics metrics = new DisplayMetrics();
	            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                 // Target square side is the display width less 20 pixels, for example 1080
                 // becomes 1060.
                 final int side = metrics.widthPixels-20;
                 String imageUrl = getIntent().getStringExtra("ImageName");
                 final Bitmap[] result = {null};
                 ConnectionHelper connectionHelper = new ConnectionHelper(this);
                 // With no connection, nothing is loaded: the preview stays empty and path keeps
                 // the intent value.
                 if(connectionHelper.isConnected())
                 {
                	 com.bumptech.glide.Glide.with(this).asBitmap()
						 .load(imageUrl).skipMemoryCache(true)
						 .into(new CustomTarget<Bitmap>() {
					            @Override
					            public void onLoadCleared(@Nullable Drawable placeholder) {

					            }

					            @Override
					            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
					                setBitmapResult(bitmap, transition);
					            }

					            public void setBitmapResult(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
					                // The scaled square copy is used only for the preview; the
					                // unscaled bitmap is the one saved to disk.
					                result[0] = scaleBitmap(bitmap, side,side);
					                selectImageView.setImageBitmap(result[0]);
					                // getCacheRoot also creates the photo subfolder that saveJpeg
					                // writes into.
					                String cacheRoot = getCacheRoot();
					                // onPlayClicked passes this path on, so it must be set here
					                // before the user taps play, once the copy is written; else
					                // it keeps the path passed in the intent.
					                if (saveJpeg(cacheRoot + "/photo/fx.jpg", bitmap))
					                    PSelect.this.path = cacheRoot + "/photo/fx.jpg";
									// Cleared again after the download arrives.
									deleteRecursively(new File(levelDir(99999)));
					            }
					        });
                 }
                break;
            // Photo has no body and falls through to Gallery.
            case "Photo":
                
			case "Gallery":
				File f = new File(this.path);
				// A missing file leaves the preview empty, and a decode failure is only logged.
				// The directory is cleared in both cases.
				if (f.exists()) {
					try {
						this.selectImageView.setImageBitmap(
								App.decodeBitmap(getApplicationContext(),
										Uri.fromFile(new File(this.path)),true));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				deleteRecursively(new File(levelDir(99999)));
				break;
			case "Assets":
				File f1 = new File(this.path);
				if (f1.exists()) {
					try {
						this.selectImageView.setImageBitmap(
								App.decodeBitmap(getApplicationContext(),
										Uri.fromFile(new File(this.path)),false));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				// Assets clears the directory named by its own position instead of
				// levelDir(99999).
				deleteRecursively(new File(levelDir(this.position)));
				
				
				break;
		}
	}

	@Override
	public void onDestroy() {
		App.activityPaused();
		this.difficulty = null;
		this.playIntent = null;
		this.playButton = null;
		this.backButton = null;
		// Clears the static list, which onPlayClicked refills from JigsawStore before use.
		jigsawStates = null;

		if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
            Runtime.getRuntime().gc();
        }
		try {
			// ads was created under this same test in onCreate; any exception here is swallowed.
			if (!getBooleanPref(Config.NO_ADS_KEY) && !getBooleanPref(Config.PREMIUM_KEY)) {
				this.ads.destroyAds();
			}
			this.ads = null;
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Null-checked, since ads is only created when neither billing flag is set.
		if (this.ads != null)
			this.ads.cancelReloadTimer();
		super.onPause();
		App.activityPaused();
	}

	@Override
	public void onResume() {
		// The full-screen flag is set one second after each resume.
		new Handler().postDelayed(this::hideStatusBar, 1000);
		// The first resume comes straight after setup in onCreate, so ads.onAdsPause is only
		// called on later resumes.
		if (this.firstResume) {
			this.firstResume = false;
		} else if (!getBooleanPref(Config.NO_ADS_KEY) && !getBooleanPref(Config.PREMIUM_KEY)) {
			this.ads.onAdsPause();
		}
		App.activityResumed();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
    @Override  
    public void onBackPressed() {
    	// The system back key always returns to TabsLight, unlike onBackClicked, which can return
    	// to SubImage.
    	Intent i = new Intent(getApplicationContext(), TabsLight.class);
        startActivity(i);
        finish();    	
    } 
    
    public final boolean getBooleanPref(String SettingName) {
        // Flags live in the private "billing" preferences file; a missing key reads as false.
        return getBillingPrefs().getBoolean(SettingName, false);
    }
    
    public final SharedPreferences getBillingPrefs() {
        return getApplicationContext()
                .getSharedPreferences("billing", Context.MODE_PRIVATE);
    }
    
	/**
	 * Builds a per-position folder path inside internal storage, ending in a slash.
	 */
	public final String levelDir(int position) {
		return getFilesDir().getAbsolutePath() + "/"+position+ "/";
	}
	
    public final void initViews() {
		// Created once here, with category extras added now. onPlayClicked adds the rest when play
		// is tapped.
		this.playIntent = new Intent(this, PlayingActivity.class);
		this.playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.playIntent.putExtra("category_name",this.categoryName);
		this.playIntent.putExtra("category_id",this.categoryId);
		this.playIntent.putExtra("coming_from",this.comingFrom);
		this.selectImageView = findViewById(R.id.select_image_view);
		this.maskImageView = findViewById(R.id.select_image_view_mask);
		this.playButton = findViewById(R.id.play_jigsaw);
		this.backButton = findViewById(R.id.selector_back);
		
		this.selectorHolder = findViewById(R.id.selector_rel_holder);
		List levels = WeatherStation.getInstance().getLevels();
		this.cityPicker = findViewById(R.id.forecast_city_picker);
		this.cityPicker.setSlideOnFling(true);
		this.cityPicker.setAdapter(new CityCardAdapter(levels));
		this.cityPicker.addOnItemChangedListener(this);
		this.cityPicker.addScrollStateChangeListener(this);
		// Scrolls to the stored card index. The item-changed callback then runs applyLevel for
		// that card.
		this.cityPicker.scrollToPosition(levelDimen);
		this.cityPicker.setItemTransitionTimeMillis(100);
		this.cityPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.7f).build());

		this.backButton.setOnClickListener(this::onBackClicked);
		this.playButton.setOnClickListener(this::onPlayClicked);
	}

	public final void onBackClicked(View view) {
		// Only the "subImage" origin goes back to SubImage, with the category extras. Any other
		// value, including null, goes to TabsLight.
		if(this.comingFrom != null && this.comingFrom.equals("subImage")){
			Intent i = new Intent(this, SubImage.class);
			i.putExtra("category_id", this.categoryId);
			i.putExtra("type", "easy");
			i.putExtra("category_name", this.categoryName);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent(getApplicationContext(), TabsLight.class);
			startActivity(i);
		}
		finish();
	}

	public final void onPlayClicked(View view) {
		// By now levelDimen holds the grid side set by applyLevel, not the stored index.
		this.playIntent.putExtra("level_dimen", levelDimen);
		this.playIntent.putExtra("check_zoom", false);
		switch (this.type) {
			// Others and Photo fall through to Gallery, so all three send only the path.
			case "Others":
				
			case "Photo":
				
			case "Gallery":
				this.playIntent.putExtra("path", this.path);
				break;
			case "Assets":
				this.playIntent.putExtra("path", this.path);
				
				this.playIntent.putExtra("position", this.position);
				JigsawStore jigsawStore=new JigsawStore(this);
		    	// Marks the played picture in the stored "jigsaw" list. Position 3 sets index 2 to
		    	// "1", but only when that index exists and its entry is non-null. The list is then
		    	// saved back.
		    	jigsawStates = jigsawStore.getList("jigsaw");
		    	if(jigsawStates.size()>this.position-1)
		    	if(jigsawStates.get(this.position-1)!=null)
		    	{
		    	jigsawStates.set(this.position-1, "1");
		    	jigsawStore.putList("jigsaw",jigsawStates);
		    	}
				break;
		}
		this.playIntent.putExtra("difficulty", this.difficulty);
		this.playIntent.putExtra("type", this.type);
		this.playIntent.putExtra("path1", this.path1);
		if (this.soundOn) {
			SoundManager.playSound(4);
		}
		// The activity finishes once the game starts, so back from the game does not return here.
		startActivity(this.playIntent);
		finish();
	}

	public final void hideStatusBar() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public final void loadPreferences() {
		SharedPreferences sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(this);        
        this.soundOn = sharedPreferencesDefault.getBoolean("sound_state", true);
		// The stored value is the picker index saved by applyLevel; 1 is used when none is stored.
		PSelect.levelDimen = sharedPreferencesDefault.getInt("level_dimen", 1);
		
	}

	public final String getCacheRoot() {
		String cacheRoot;
		// External cache is used only if it is mounted, not removable and available. Otherwise the
		// internal cache is used. Either way a photo subfolder is made, and the root, not the
		// subfolder, is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& !Environment.isExternalStorageRemovable()
				&& getExternalCacheDir() != null) {
			cacheRoot = getExternalCacheDir().getAbsolutePath();
			File f = new File(getExternalCacheDir(), "/photo/");
			if (!f.exists()) {
				if (f.mkdir()) {
					f.mkdirs();
				}
			}
		} else {
			File f = new File(getCacheDir(), "/photo/");
			if (!f.exists()) {
				if (f.mkdir()) {
					f.mkdirs();
				}
			}
			cacheRoot = getCacheDir().getAbsolutePath();
		}
		return cacheRoot;
	}

	@Override
	public void onClick(View view) {

	}

	public void onItemMoved(float scrollPosition, int previousPosition, int newPosition, CityCardAdapter.CityViewHolder currentHolder, CityCardAdapter.CityViewHolder newCurrent) {
		// Any move to a valid position makes the adapter call getItemCount().
		if (newPosition >= 0) {
			this.cityPicker.getAdapter().getItemCount();
		}
	}

	public void onItemSelected(CityCardAdapter.CityViewHolder holder, int position) {
	}

	/**
	 * Maps card index to grid side: 0→3, 1→4, 2→5, 3→7, 4→9, 5→10, 6→15, 7→20. Each case also sets
	 * the matching mask overlay, and a mask failure is ignored. For example, card 2 gives a 5x5
	 * grid with mask55 and stores 2. An index outside 0–7 leaves levelDimen unchanged but is still
	 * stored.
	 */
	public void applyLevel(CityCardAdapter.CityViewHolder holder, int position) {
        if (holder != null) {
        	holder.expandImage();
            switch (position) {
                case 0:
                	this.levelDimen = 3;
                	try {
                		this.maskImageView.setBackgroundResource(R.drawable.mask33);
            		} catch (Exception e) {
            		} 
                    break;
                case 1:
                	this.levelDimen = 4;
                	try {
                		this.maskImageView
                		.setBackgroundResource(R.drawable.mask44);
            		} catch (Exception e) {
            		} 
                    break;
                case 2:
                	this.levelDimen = 5;
                    try {
                    	this.maskImageView
                        .setBackgroundResource(R.drawable.mask55);
            		} catch (Exception e) {
            		} 
                    
                    break;
                case 3:
                	this.levelDimen = 7;
                	try {
                		this.maskImageView
                		.setBackgroundResource(R.drawable.mask77);
            		} catch (Exception e) {
            		} 
                    break;
                case 4:
                	this.levelDimen = 9;
                	try {
                		this.maskImageView
                		.setBackgroundResource(R.drawable.mask99);
            		} catch (Exception e) {
            		} 
                    break;
                case 5:
                	this.levelDimen = 10;
                	try {
                		this.maskImageView
                		.setBackgroundResource(R.drawable.mask1010);
                	} catch (Exception e) {
            		} 
                    break;
                case 6:
                	this.levelDimen = 15;
                	try {
                		this.maskImageView
	                    .setBackgroundResource(R.drawable.mask1515);
            		} catch (Exception e) {
            		} 
                    break;
                case 7:
                	this.levelDimen = 20;
                	try {
                		this.maskImageView.setBackgroundResource(R.drawable.mask2020);
            		} catch (Exception e) {
            		} 
                    break;
            }
            saveIntPref("level_dimen",position);
        }
    }
	
	public void releaseHolder(CityCardAdapter.CityViewHolder holder, int position) {
		// Unlike applyLevel, there is no null check on the holder here.
		holder.resetImage();
	}
}
