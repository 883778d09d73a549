/*
 * Shows a preview of the chosen puzzle image and lets the player pick a grid size before the
 * puzzle starts in PlayingActivity. onCreate reads the image source type and path from the
 * launching intent, loads saved preferences, builds the views, then shows the preview from a local
 * file or, for the "Others" type, downloads it with Glide and keeps a JPEG copy in the cache. The
 * picker's current item sets gridSize and the mask overlay, and its position is saved under
 * "level_dimen" so the next launch scrolls back to it. The play button copies size, type,
 * difficulty and paths into the play intent and closes this screen, while the back routes return
 * to SubImage or TabsLight. Ads are set up only when neither billing flag is stored as purchased.
 */
package com.allevia.islamicarts.puzzle;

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

import lib.prefs.JigsawPrefs;
import lib.support.ui.picker.CityAdapter;
import lib.support.ui.picker.CityItem;
import lib.support.ui.picker.network.ConnectionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.core.app.App;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own picker listener, so scroll and item-change callbacks arrive here and update the
 * shared gridSize and mask.
 */
public class PSelect extends Activity implements View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<CityAdapter.CityViewHolder>, DiscreteScrollView.OnItemChangedListener<CityAdapter.CityViewHolder> {

    /**
     * Static, so it outlives this activity. It holds the saved picker position right after
     * loadPreferences() and the real grid dimension after onCurrentItemChanged(); startPuzzle()
     * sends whichever it holds as "level_dimen".
     */
    public static int gridSize = 4;
    public ImageView selectImageView, maskImageView;
    public RelativeLayout holderLayout;
    public DiscreteScrollView cityPicker;
    public Button playButton, backButton;
    public Intent playIntent;
    public int position;
    public Bitmap cachedBitmap;
    public boolean soundEnabled;
    public boolean firstResume = true;
    /**
     * path may later be replaced by the cached download, while path1 keeps the path from the
     * intent and is forwarded separately as "path1".
     */
    public String difficulty = "easy", type = "Normal", path = "", path1 = "",categoryid="",categoryname="";
    public String comingFrom = "";
    public ClassAds ads;
    /**
     * Per-image progress flags read from and written back to the "jigsaw" list in JigsawPrefs.
     */
    public static ArrayList<String> jigsaw_states = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // API 26 gets an unspecified orientation and every other level is locked to portrait;
            // any exception from the request is ignored so creation continues.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception e){

        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selector);

        // Ads are built only when neither purchase flag is set, so ads stays null for buyers.
        if (!isPurchased(Config.MOREAPPS) && !isPurchased(Config.REMOVEADS)) {
            ads = new ClassAds();
            ads.setup(this);
        }

        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        type = intent.getStringExtra("type");
        path = intent.getStringExtra("path");
        // path1 is read from the same "path" extra, giving an unchanged copy of the original
        // location.
        path1 = intent.getStringExtra("path");
        Log.e("jdoe_testing","pselect path is "+path);
        categoryid=intent.getStringExtra("category_id");
        categoryname=intent.getStringExtra("category_name");
        comingFrom=intent.getStringExtra("coming_from");

        // Preferences must load before initViews(), which scrolls the picker to the gridSize read
        // here.
        loadPreferences();
        initViews();

        // Size the preview from the smaller screen dimension
        if(App.screenHeight > App.screenWidth)
        {
            // Width is four fifths and height two thirds of the smaller dimension; with a 1080 px
            // wide portrait screen that is 864 by 720 px.
            selectImageView.getLayoutParams().width = App.screenWidth * 4 / 5;
            holderLayout.getLayoutParams().width = App.screenWidth * 4 / 5;

            selectImageView.getLayoutParams().height = (App.screenWidth * 4) / 6;
            holderLayout.getLayoutParams().height = (App.screenWidth * 4) / 6;
        }
        else
        {
            selectImageView.getLayoutParams().width = App.screenHeight * 4 / 5;
            holderLayout.getLayoutParams().width = App.screenHeight * 4 / 5;

            selectImageView.getLayoutParams().height = (App.screenHeight * 4) / 6;
            holderLayout.getLayoutParams().height = (App.screenHeight * 4) / 6;
        }
        // Both views are re-laid out so the edited layout params take effect.
        selectImageView.requestLayout();
        holderLayout.requestLayout();
        // Each source type clears a different generated-files folder: assets use their position as
        // the folder name, the other types use 99999.
        switch (type) {
            case "Assets": {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        // Assets decode with the flag false, Gallery and Photo with true; a
                        // missing file leaves the preview empty and decode errors are only
                        // printed.
                        Bitmap bitmap = App.decodeBitmap(getApplicationContext(), Uri.fromFile(file), false);
                        selectImageView.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // For position 3 this deletes the tree under filesDir + "/3/".
                File gen_path = new File(getFilesSubdir(position));
                deleteRecursively(gen_path);

                break;
            }

            case "Gallery":
            case "Photo": {
                File file = new File(path);

                try {
                    if (file.exists()) {
                        Bitmap bitmap = App.decodeBitmap(getApplicationContext(), Uri.fromFile(file), true);
                        selectImageView.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File gen_path = new File(getFilesSubdir(99999));
                deleteRecursively(gen_path);

                break;
            }

            // The image is fetched only when a connection is found; offline, no preview is set and
            // path stays as the intent gave it.
            case "Others": {
                File gen_path = new File(getFilesSubdir(99999));
                deleteRecursively(gen_path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ALPHA_8;


                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // A one-element array lets the anonymous Glide target store the scaled result in a
                // final local.
                final Bitmap[] scaled = {null};
                String url = getIntent().getStringExtra("ImageName");
                getIntent().getStringExtra("category_id");
                getIntent().getStringExtra("category_name");
                getIntent().getBooleanExtra("isOfflineMode", false);


                // The preview is a square 20 px narrower than the display, so a 1080 px wide
                // screen gives a 1060 by 1060 bitmap.
                final int tiles = metrics.widthPixels - 20;
                final String finalUrl = url;
                ConnectionChecker checker = new ConnectionChecker(this);
                boolean isConnection = checker.isConnected();
                if (isConnection) {
                    // The memory cache is skipped so each open fetches the image again.
                    Glide.with(this).asBitmap()
                            .load(finalUrl)
                            .skipMemoryCache(true)
                            .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            scaled[0] = scaleBitmap(bitmap, tiles, tiles);
                            selectImageView.setImageBitmap(scaled[0]);
                            // getCache() returns the cache root and creates its "photo" folder,
                            // which is why the file name is appended here and the write can
                            // succeed. path points to the copy only once it is written.
                            String cachePath = getCacheRoot(PSelect.this) + "/photo/fx.jpg";
                            if (saveBitmapAsJpeg(cachePath, bitmap)) {
                                path = cachePath;
                            }
                            // The 99999 folder is cleared again once the download arrives, after
                            // the earlier clear in this case.
                            File imgPath = new File(getFilesSubdirOf(PSelect.this, 99999));
                            deleteFileOf(PSelect.this, imgPath);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
                }

                break;
            }
        }
    }


    /**
     * Builds the absolute folder path with a trailing slash, such as filesDir + "/99999/".
     */
    public final String getFilesSubdir(int sub) {
        return getFilesDir().getAbsolutePath() + "/" + sub + "/";
    }

    /**
     * Finishes filling the play intent that initViews() created, then starts it and closes this
     * screen, so the user cannot return here with the back key.
     */
    private void startPuzzle(View v) {
        playIntent.putExtra("level_dimen", gridSize);
        playIntent.putExtra("check_zoom", false);
        switch (type) {
            case "Photo":
            case "Gallery":
            case "Others":
                playIntent.putExtra("path", path);
                break;
            // Asset puzzles also pass their position and mark their entry in the stored progress
            // list as "1".
            case "Assets":
                playIntent.putExtra("path", path);
                playIntent.putExtra("position", position);
                JigsawPrefs prefs = new JigsawPrefs(this);
                jigsaw_states = prefs.getStringList("jigsaw");
                int count=jigsaw_states.size();
                // For position 5 the entry at index 4 is set, and only when the stored list has
                // more than 4 items.
                if((count>(position-1))&&jigsaw_states.get(position-1)!=null)
                {
                    jigsaw_states.set(position-1,"1");
                    prefs.putStringList("jigsaw",jigsaw_states);
                }

                break;


        }
        playIntent.putExtra("difficulty", difficulty);
        playIntent.putExtra("type", type);
        playIntent.putExtra("path1", path1);
        if (soundEnabled) {
            // Sound id 4 plays only when the "sound_state" preference is on.
            SoundManager.play(4);
        }
        startActivity(playIntent);
        finish();
    }

    /**
     * Static accessors take the activity explicitly; the Glide callback uses them through
     * PSelect.this.
     */
    public static String getCacheRoot(PSelect pSelect) {
        return pSelect.getCache();
    }

    // Returns the cache root and makes sure its "photo" folder exists
    public final String getCache(){
        String myDirectoryFp;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)
                && !Environment.isExternalStorageRemovable()
                && getExternalCacheDir() != null) {
            myDirectoryFp = getExternalCacheDir().getAbsolutePath();
            File mypath = new File(getExternalCacheDir(), "/photo/");
            if (!mypath.exists()) {
                if (mypath.mkdir()) {
                    mypath.mkdirs();
                }
            }
        } else {
            File mypath = new File(getCacheDir(), "/photo/");
            if (!mypath.exists()) {
                if (mypath.mkdir()) {
                    mypath.mkdirs();
                }
            }
            myDirectoryFp = this.getCacheDir().getAbsolutePath();
        }
        return myDirectoryFp;
    }
    public static ImageView getSelectImageView(PSelect pSelect) {
        return pSelect.selectImageView;
    }

    public static String getPath(PSelect pSelect) {
        return pSelect.path;
    }

    /**
     * Returns the same path it stores, so a caller can assign and use it in one expression.
     */
    public static String setPath(PSelect pSelect,String ppath) {
        pSelect.path = ppath;
        return ppath;
    }

    /**
     * The play intent is created here with category and origin extras and the new-task flag;
     * startPuzzle() adds the remaining extras later.
     */
    public final void initViews() {
        playIntent = new Intent(this, PlayingActivity.class);
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playIntent.putExtra("category_name",categoryname);
        playIntent.putExtra("category_id",categoryid);
        playIntent.putExtra("coming_from",comingFrom);
        selectImageView = findViewById(R.id.select_image_view);
        maskImageView = findViewById(R.id.select_image_view_mask);
        playButton = findViewById(R.id.play_jigsaw);
        backButton = findViewById(R.id.selector_back);
        holderLayout = findViewById(R.id.selector_rel_holder);


        // Picker items come from the WeatherStation singleton; onCurrentItemChanged() maps their
        // positions 0 to 7 to grid sizes.
        List<CityItem> cityItemList = WeatherStation.getInstance().getCityItems();

        cityPicker = findViewById(R.id.forecast_city_picker);
        cityPicker.setSlideOnFling(true);
        cityPicker.setAdapter(new CityAdapter(cityItemList));

        cityPicker.addOnItemChangedListener(this);
        cityPicker.addScrollStateChangeListener(this);

        // gridSize here still holds the saved picker position, so the last choice is restored.
        cityPicker.scrollToPosition(gridSize);

        cityPicker.setItemTransitionTimeMillis(100);
        // Items away from the center shrink down to 70 percent of full size.
        cityPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.7f).build());

        backButton.setOnClickListener(view -> goBack(view));

        playButton.setOnClickListener(view -> startPuzzle(view));

    }

    /**
     * Required by the interface but unused, because the buttons get lambdas in initViews().
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Coming from "subImage" reopens SubImage for the same category with type "easy"; any other
     * origin, including null, opens TabsLight.
     */
    private void goBack(View v) {
        if (comingFrom != null && comingFrom.equals("subImage")) {
            Intent in = new Intent(this, SubImage.class);
            in.putExtra("category_id", categoryid);
            in.putExtra("type", "easy");
            in.putExtra("category_name", categoryname);
            startActivity(in);
            finish();
        } else startActivity(new Intent(getApplicationContext(), TabsLight.class));
        finish();
    }


    /**
     * The system back key always opens TabsLight, whatever coming_from was.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), TabsLight.class));
        finish();
    }


    /**
     * Sets the window full screen, which hides the status bar; onResume() calls it after a
     * one-second delay.
     */
    private void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The item leaving the center is shown as deselected as soon as a scroll begins.
     */
    @Override
    public void onScrollStart(CityAdapter.CityViewHolder holder, int position) {
        holder.onDeselected();
    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, CityAdapter.CityViewHolder currentHolder, CityAdapter.CityViewHolder newCurrent) {
        // The adapter's item count is read whenever the scroll has a valid target position.
        if (newPosition >= 0) {
            cityPicker.getAdapter().getItemCount();
        }
    }

    @Override
    public void onScrollEnd(CityAdapter.CityViewHolder currentItemHolder, int adapterPosition) {

    }

    /**
     * Positions 0 to 7 map to grids of 3, 4, 5, 7, 9, 10, 15 and 20 with matching masks; any other
     * position leaves gridSize and the mask unchanged. Position 3, for example, gives gridSize 7
     * and mask77 and saves 3.
     */
    @Override
    public void onCurrentItemChanged(CityAdapter.CityViewHolder holder, int position) {
        if (holder != null) {


            holder.onSelected();
            switch (position) {
                case 0: {
                    gridSize = 3;
                    try {
                        // A failure to set the mask is ignored, so gridSize still changes.
                        maskImageView.setBackgroundResource(R.drawable.mask33);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 1: {
                    gridSize = 4;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask44);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 2: {
                    gridSize = 5;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask55);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 3: {
                    gridSize = 7;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask77);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 4: {
                    gridSize = 9;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask99);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 5: {
                    gridSize = 10;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask1010);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 6: {
                    gridSize = 15;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask1515);
                    } catch (Exception e) {
                    }
                    break;
                }
                case 7: {
                    gridSize = 20;
                    try {
                        maskImageView.setBackgroundResource(R.drawable.mask2020);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
            // The position is stored, not the grid size, which is why loadPreferences() reads back
            // a picker position.
            saveIntPreference("level_dimen", position);

        }
    }

    /**
     * commit() writes synchronously, so the value is on disk before this returns.
     */
    public final void saveIntPreference(String key, int value) {
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(PSelect.this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();

    }

    /**
     * Stretches to the exact target size without keeping the aspect ratio: a 2000 by 1000 source
     * scaled to 1060 by 1060 uses scaleX 0.53 and scaleY 1.06. The filter flag smooths the
     * resampling.
     */
    public Bitmap scaleBitmap(Bitmap resource, int newWidth, int newHeight) {
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        float scaleX = newWidth / (float) resource.getWidth();
        float scaleY = newHeight / (float) resource.getHeight();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, 0, 0);
        Canvas resizeCanvas = new Canvas(bitmap);
        resizeCanvas.setMatrix(scaleMatrix);
        resizeCanvas.drawBitmap(resource, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /**
     * try-with-resources closes the stream whether compression succeeds or throws.
     */
    public boolean saveBitmapAsJpeg(String fileName, Bitmap imageData) {
        try (FileOutputStream out = new FileOutputStream(new File(fileName))) {
            // JPEG at quality 100. Failures are printed and reported as false, so the caller keeps
            // its path instead of one that may not hold the image.
            return imageData.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void deleteFileOf(PSelect pSelect, File file) {
        pSelect.deleteRecursively(file);
    }

    public static String getFilesSubdirOf(PSelect pSelect, int sub) {
        return pSelect.getFilesSubdir(sub);
    }

    /**
     * Depth first: children are deleted before their directory, since a directory is removed only
     * when empty. The result of delete() is ignored, so a missing path does nothing.
     */
    public final void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File dirFile : f.listFiles()) {
                deleteRecursively(dirFile);
            }
        }
        f.delete();
    }

    /**
     * Sound defaults to on when the key has never been saved.
     */
    public final void loadPreferences() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this);
        soundEnabled = prefs.getBoolean("sound_state", true);
        // The "level_dimen" key is shared with onCurrentItemChanged(), which stores the picker position (0 to 7)
        // rather than the grid size, so the value read here is that position; the default is 1.
        gridSize = prefs.getInt("level_dimen", 1);
    }


    /**
     * The ad reload timer stops while the screen is hidden, and the app is told that an activity
     * paused.
     */
    @Override
    public void onPause() {
        if (ads != null) {
            ads.cancelReloadTimer();
        }
        super.onPause();
        App.activityPaused();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {

        // The delay lets the window settle before the full-screen flag is applied.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideStatusBar();
            }
        }, 1000);


        // The first resume follows onCreate and skips the ad call; each later resume calls
        // onAdsPause() when no purchase flag is set.
        if (firstResume) firstResume = false;
        else {
            if (!isPurchased(Config.MOREAPPS) && !isPurchased(Config.REMOVEADS)) ads.onAdsPause();
        }
        App.activityResumed();
        super.onResume();
    }


    /**
     * Releases references and the cached bitmap. jigsaw_states is static, so clearing it affects
     * the whole class until startPuzzle() reloads it from JigsawPrefs.
     */
    @Override
    public void onDestroy() {
        App.activityPaused();
        difficulty = null;
        playIntent = null;
        playButton = null;
        backButton = null;
        jigsaw_states = null;
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
            Runtime.getRuntime().gc();
        }


        // Exceptions during ad teardown are swallowed so super.onDestroy() still runs.
        try {
            if (!isPurchased(Config.MOREAPPS) && !isPurchased(Config.REMOVEADS)) {
                ads.destroyAds();
            }

            ads = null;
        } catch (Exception e) {
        }

        super.onDestroy();
    }


    public final SharedPreferences getBillingPreferences() {

        // The "billing" file holds one boolean per purchase id.
        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    /**
     * A purchase id never stored counts as not purchased.
     */
    public final boolean isPurchased(String orderId) {


        return getBillingPreferences().getBoolean(orderId, false);
    }

}
