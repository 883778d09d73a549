/*
 * Shows a two-column grid of the images in one category and turns a tap on an image into a move to
 * the PSelect screen. On create, initViews reads the category from the intent and starts
 * FetchImageListTask, which posts the category id and page number to the image list URL; its
 * onPostExecute stores the reply in jsonResponse and starts ParseImagesTask, which fills images
 * and then calls setupAdapter. On each resume, unless a no-ads or premium billing flag is set, an
 * interstitial ad is requested, falling back from the third unit to the second and then the first
 * when a load fails. A tap may show that ad first, then checks the connection and the image's
 * level, charging 30 credits for any level other than 0. A separate chain started from the
 * permission result downloads an image into a PNG under Easy, may download the category's puzzle
 * image into a JPEG under Pzzle, and dismisses the shared progress dialog at its end.
 */
package com.allevia.islamicarts.puzzle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jigsaw.puzzle.app.main.ImageAdapter;
import jigsaw.puzzle.app.main.model.CategoryItem;
import jigsaw.puzzle.app.main.model.ImageItem;
import jigsaw.puzzle.app.main.network.ConnectionChecker;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.islamicarts.puzzle.util.Constants;
import com.allevia.islamicarts.puzzle.util.RequestHandler;
import com.allevia.islamicarts.puzzle.view.CustomTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubImage extends AppCompatActivity {

   /**
    * Holds the latest loaded interstitial; it is null when none has loaded, when a load failed, or
    * once the ad has shown or failed to show.
    */
   public InterstitialAd interstitialAd;
    /**
     * While true, taps on grid images do nothing; onResume sets it back to false whenever ads are
     * enabled.
     */
    public boolean adShowing;
    public ProgressDialog progressDialog;
    public RecyclerView recyclerView;
    public CustomTextView headerText;
    /**
     * Sent as the second request field by FetchImageListTask; initViews sets it to 0.
     */
    public int pageNumber;
    /**
     * Appended to IMAGE_BASE_URL for the download in onRequestPermissionsResult, and to
     * categoryName to name the saved PNG.
     */
    public String fileName;
    /**
     * Absolute path of the last PNG written by saveBitmapAsPng; SaveEasyPngTask adds it to the
     * saved path lists.
     */
    public String savedPath;
    public String pzzlePath;
    public String resultText;
    /**
     * Raw reply from the image list request, or text starting with "Exception: " when the request
     * threw.
     */
    public String jsonResponse;
    public String categoryId,imageUrl;
    /**
     * Hand-off fields: the download tasks store the decoded bitmap here and the save tasks read it
     * back.
     */
    public Bitmap easyBitmap,pzzleBitmap;
    public TextView emptyView;
    /**
     * Grid position that SaveEasyPngTask refreshes with notifyItemChanged after a PNG is saved.
     */
    public int position;
    /**
     * Searched by category id for saved paths and for the puzzle image to download.
     */
    public List<CategoryItem> categories = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this screen; ParseImagesTask replaces it with
     * the matching category's list, with duplicates removed.
     */
    public static List<String>savedPaths = new ArrayList<>();
    public boolean offlineMode;
    public ConnectionChecker connectionHelper;
    public CountDownTimer countDownTimer;
    /**
     * Loaded from the "Credits" preference; each paid image takes 30 from it.
     */
    public int credits;
    public ImageAdapter adapter;
    public JSONObject jsonObject = null;
   /**
    * Static; set from the intent and used for the header, as the PNG file name prefix and as an
    * extra passed to PSelect.
    */
   public static String categoryName;
    public List<ImageItem> images = new ArrayList<>();

    private void onNavigationClick(View view) {
        finishActivity();
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Private preferences file named "billing" that holds the purchase flags.
     */
    public final SharedPreferences getBillingPreferences() {
        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key has never been stored, so ads stay on by default.
     */
    public final boolean getBillingFlag(String str) {
        return getBillingPreferences().getBoolean(str, false);
    }

    /**
     * Reads the intent extras before anything else because FetchImageListTask reads categoryId and
     * pageNumber from the fields when it runs.
     */
    public final void initViews() {
        offlineMode = getIntent().getBooleanExtra("isOfflineMode", false);
        categoryId=getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
       pageNumber = 0;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull would throw if no action bar existed, but setSupportActionBar on the line
        // before has just installed one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        emptyView = findViewById(R.id.txt_no_data);
        recyclerView = findViewById(R.id.recyclerView);
        headerText = findViewById(R.id.text_header);
        headerText.setText(categoryName);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
       // Created before the fetch starts; handleImageSelectionAfterAd uses it to check the
       // connection on each tap.
       connectionHelper= new ConnectionChecker(this);
                // Started last so every field its background step reads has already been set.
                new FetchImageListTask().execute();
    }

    /**
     * Last step of the fallback chain: a failed load leaves interstitialAd null and makes no
     * further request.
     */
    public final void loadInterstitialAd1() {
        connectionHelper= new ConnectionChecker(this);
        // When offline no request is made and interstitialAd keeps whatever value it had.
        if (connectionHelper.isConnected()) {
            // Create the InterstitialAd and set the adUnitId.
            AdRequest adRequest = new AdRequest.Builder().build();

            // The load is asynchronous; interstitialAd is only assigned later, in one of the two
            // callbacks.
            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id1), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAdLocal) {
                    interstitialAd = interstitialAdLocal;
                }

                @Override
                public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                }
            });
        }
    }
    /**
     * Middle step of the chain: a failed load clears interstitialAd and falls back to the first ad
     * unit.
     */
    public final void loadInterstitialAd2() {
        connectionHelper= new ConnectionChecker(this);
        if (connectionHelper.isConnected()) {
            // Create the InterstitialAd and set the adUnitId.
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id2), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAdLocal) {
                    interstitialAd = interstitialAdLocal;
                }
                @Override
                public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                    loadInterstitialAd1();
                }
            });
        }
    }

    /**
     * Entry point called from onResume; a failure falls back to unit 2 and then unit 1, so one
     * resume sends at most three requests.
     */
    public final void loadInterstitialAd3() {
        connectionHelper= new ConnectionChecker(this);
        if (connectionHelper.isConnected()) {
            // Create the InterstitialAd and set the adUnitId.
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id3), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@androidx.annotation.NonNull InterstitialAd interstitialAdLocal) {
                    interstitialAd = interstitialAdLocal;
                }
                @Override
                public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                    loadInterstitialAd2();
                }
            });
        }
    }


    /**
     * Shows a progress dialog that stays up through the whole fetch and parse; ParseImagesTask's
     * onPostExecute dismisses it.
     */
    public class FetchImageListTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubImage.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }
        @Override
        public String doInBackground(String... args) {
            String result;
            try {
                // This local shadows the jsonObject field; the field is only set by
                // ParseImagesTask from the reply.
                JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.image_param), categoryId);
                    jsonObject.put(getString(R.string.image_param1), pageNumber);
                // The reply body comes back as a string and is handed on unparsed.
                result = RequestHandler.sendPostRequest(Constants.IMAGE_LIST_URL, jsonObject);
            } catch (Exception exception) {
                // A failure is returned as text rather than thrown, so ParseImagesTask gets text
                // that is not JSON, parsing fails, the grid stays empty and setupAdapter asks to
                // try again.
                result = "Exception: " + exception.getMessage();
            }
               return result;

        }
        @Override
        public void onPostExecute(String result) {
            // Passed through the field rather than as an argument because ParseImagesTask reads
            // jsonResponse directly.
            jsonResponse=result;
                    new ParseImagesTask().execute();
        }
    }

    /**
     * Parses jsonResponse into images off the main thread, then restores the category's saved
     * paths and builds the grid.
     */
    public class ParseImagesTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {
            // Cleared first so a repeated parse does not append the same images a second time.
            images.clear();
            try {
                if (jsonResponse != null) {
                    // If this throws, the field keeps its earlier value (null on the first run)
                    // and setupAdapter shows the try-again text; if it parses but has no
                    // data.images, the field is already non-null and the empty view's text is left
                    // unchanged.
                    jsonObject = new JSONObject(jsonResponse);
                    JSONArray imageArray = jsonObject.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.images));
                    for (int a = 0; a < imageArray.length(); a++) {
                        JSONObject imageJson = (JSONObject) imageArray.get(a);
                        // optString gives an empty string for a missing key, so an entry without a
                        // name is skipped; for example, 5 entries with one unnamed give 4 items.
                        if (!TextUtils.isEmpty(imageJson.optString(getString(R.string.name)))) {
                            images.add(new ImageItem(imageJson.optString(getString(R.string.category_id)),
                                    imageJson.optString(getString(R.string.image_id)),
                                    imageJson.optString(getString(R.string.name)),
                                    imageJson.optString(getString(R.string.image)),
                                    imageJson.optString(getString(R.string.level))));

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultText;
        }

        @Override
        public void onPostExecute(String result) {

          // If several categories match, the last one wins; if none match, savedPaths keeps its
          // earlier contents.
          if (categories.size()>0){
              for (int a=0;a<categories.size();a++){
                  if (categories.get(a).categoryId.equals(categoryId)){
                      savedPaths=categories.get(a).savedPaths;
                  }
              }
          }
            // Remove duplicate values
            Set<String>  set= new HashSet<>(savedPaths);
            // The HashSet drops duplicates but not order; copying into a new ArrayList also means
            // later adds to savedPaths no longer reach the category's own list.
            savedPaths = new ArrayList<>(set);

            // Dismiss the progress dialog
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            setupAdapter();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setupAdapter() {
        // When there are no images but the reply did parse, the empty view keeps its layout text.
        if (images.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else if (jsonObject == null) {
            // No JSON object came back, so the no-data text asks to try again.
            emptyView.setText(R.string.please_try);
        }
        // A click is ignored while adShowing is true. With a loaded ad, the selection only goes
        // ahead after the ad is dismissed. If the ad fails to show, it is dropped and the
        // selection goes ahead at once.
        adapter = new ImageAdapter(this.getApplicationContext(), images,(view, position, isSaved, path) -> {
            if (!adShowing) {
                if (interstitialAd != null) {
                    // The content callback is attached right after show(), so dismissal or failure
                    // is what moves the selection on.
                    interstitialAd.show(SubImage.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                          handleImageSelectionAfterAd(position, isSaved, path);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                            interstitialAd = null;
                            handleImageSelectionAfterAd(position, isSaved, path);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the ad once shown means later taps go straight to the
                            // selection until onResume loads another ad.
                            interstitialAd = null;
                        }
                    });
                }else {
                    handleImageSelectionAfterAd(position, isSaved, path);
                }
            }
        });
        // A new adapter is built on each call and replaces the old one, so the grid redraws from
        // the current images list.
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only with a connection; level is read with Integer.parseInt, so it must be a
     * whole-number string such as "0" or "1". For example, with 45 credits a level 1 image leaves
     * 15 and opens after a one-second animation; with 20 credits the dialog asks for 30.
     */
    public final void handleImageSelectionAfterAd(int position, boolean isSaved, String path) {
            if (connectionHelper.isConnected()) {
                if (Integer.parseInt(images.get(position).level) == 0) {
                    openPuzzleSelect(position,path);
                } else {
                    if (credits < 30) {
                        showPremiumDialog(30);
                    } else {
                        LottieAnimationView animationview = findViewById(R.id.animation_album);
                        animationview.setVisibility(View.VISIBLE);
                        credits -= 30;
                        // A one-tick, one-second timer used as a delay; it is kept in a field so
                        // onDestroy can cancel it before onFinish opens PSelect.
                        countDownTimer = new CountDownTimer(1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                            @Override
                            public void onFinish() {
                         openPuzzleSelect(position,path);
                            animationview.setVisibility(View.GONE);

                            }
                        }.start();
                    }
                }
            }else {
                Toast.makeText(this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
    }
/**
 * Passes the full image URL, the category and the path from the tapped cell to PSelect; this
 * screen is finished first so it does not stay on the back stack.
 */
public final void openPuzzleSelect(int pos,String path){
    Intent puzzleIntent = new Intent(this.getApplicationContext(), PSelect.class);
    puzzleIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    puzzleIntent.putExtra("ImageName", Constants.IMAGE_BASE_URL + images.get(pos).image);
    puzzleIntent.putExtra("category_id", images.get(pos).categoryId);
    puzzleIntent.putExtra("category_name",categoryName);
    puzzleIntent.putExtra("isOfflineMode", offlineMode);
    puzzleIntent.putExtra("coming_from","subImage");
    puzzleIntent.putExtra("type", "Others");
    puzzleIntent.putExtra("path",path);
    finish();
    startActivity(puzzleIntent);
}
    /**
     * neededCredits is the credit cost shown in the message. Play only closes the dialog; Buy leaves for
     * Select_category with the premium screen requested.
     */
    public final void showPremiumDialog(int neededCredits) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_header_premium);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        TextView textView = dialog.findViewById(R.id.text_premium_dialog);
        // The message is the need string, the credit count such as 30, then the premium_dialog
        // string, joined by spaces.
        textView.setText(getString(R.string.need) + " " + neededCredits + " " + getString(R.string.premium_dialog));
        Button playNow = dialog.findViewById(R.id.bt_play);
        Button buyButton = dialog.findViewById(R.id.bt_buy);
        playNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buy finishes this screen and opens the category screen with show_premium set to
                // true.
                Intent intent = new Intent(SubImage.this, Select_category.class);
                intent.putExtra("show_premium", true);
                finish();
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Reads "Credits" from the default preferences; when it is absent, the initial_credits string
     * resource is parsed as the starting amount.
     */
    public final void loadCredits() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        credits = preferences.getInt("Credits",
                Integer.parseInt(getString(R.string.initial_credits)));
    }

    /**
     * The file name is categoryName and fileName joined with no separator; for example, "Art" and
     * "a.png" give Easy/Arta.png. savedPath is set before writing, so it holds the path even if
     * the write fails.
     */
    public void saveBitmapAsPng(Bitmap bitmap) {
        String dirPath = com.allevia.islamicarts.puzzle.util.Constants.getStorageDir(getApplicationContext())+"/Easy";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir,categoryName+fileName);
        savedPath=file.getAbsolutePath();

        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
     /**
      * Names the file after the current time in milliseconds, so each save makes a new file in
      * Pzzle, and records its path in pzzlePath.
      */
     public void saveBitmapAsJpeg(Bitmap bitmap) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String dirPath = Constants.getStorageDir(getApplicationContext())+"/Pzzle";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, timestamp + ".jpg");
        pzzlePath=file.getAbsolutePath();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes easyBitmap off the main thread, then records the saved path against the matching
     * category and decides whether a puzzle image still has to be downloaded.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveEasyPngTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(String... args) {
            saveBitmapAsPng(easyBitmap);
            return null;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (categories.size()>0) {
                for (int a = 0; a < categories.size(); a++) {
                    if (categoryId.equals(categories.get(a).categoryId)) {
                        if (!categories.get(a).puzzleDownloaded) {
                            // A category whose puzzle is not yet downloaded sets imageUrl, which
                            // continues the chain below.
                            imageUrl = categories.get(a).puzzleImage;
                        }
                        // The path is added to the category's list once; the size check only
                        // splits the empty case, where contains could not match anyway.
                        List<String> list = categories.get(a).savedPaths;
                        if (list.size() > 0) {
                            if (!list.contains(savedPath)) {
                                list.add(savedPath);
                                categories.get(a).setSavedPaths(list);
                            }
                        } else {
                            list.add(savedPath);
                            categories.get(a).setSavedPaths(list);
                        }
                    }
                }
                // Added to the shared list with no duplicate check; the next ParseImagesTask run
                // removes duplicates.
                savedPaths.add(savedPath);
                adapter.notifyItemChanged(position);
            }
            // With a puzzle image to fetch, the progress dialog stays up for DownloadBitmapTask
            // and SaveJpegTask; otherwise the chain ends here.
            if (!TextUtils.isEmpty(imageUrl)) {
                new DownloadBitmapTask().execute(Constants.IMAGE_BASE_URL+imageUrl);
            } else {
                progressDialog.dismiss();
                Toast.makeText(SubImage.this.getApplicationContext(), ""+getString(R.string.download_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the category's puzzle image; any exception, or data that BitmapFactory cannot
     * decode, gives a null bitmap.
     */
    public class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        public Bitmap doInBackground(String... params) {
            String imageUrl = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @SuppressLint("StaticFieldLeak")
        public void onPostExecute(Bitmap bitmap) {
            // On a failed download the progress dialog is dismissed here and a toast asks to try
            // again.
            if (bitmap != null) {
                // Handed to SaveJpegTask through the field, which saves it as a JPEG.
                pzzleBitmap=bitmap;
                new SaveJpegTask().execute();
            } else {
                progressDialog.dismiss();
                Toast.makeText(SubImage.this.getApplicationContext(), ""+getString(R.string.please_try), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Last step of the download chain: saves pzzleBitmap, then dismisses the progress dialog and
     * reports success.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveJpegTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            }
        @Override
        public Bitmap doInBackground(String... args) {
            saveBitmapAsJpeg(pzzleBitmap);
            return null;
        }
        @Override
        public void onPostExecute(Bitmap result) {
            progressDialog.dismiss();
            Toast.makeText(SubImage.this.getApplicationContext(), ""+getString(R.string.download_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step of the download chain; it opens a new progress dialog that the later tasks
     * dismiss.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubImage.this);
            progressDialog.setMessage(getString(R.string.download_image));
            progressDialog.show();
        }

        public Bitmap doInBackground(String... params) {
            String imageUrl = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @SuppressLint("StaticFieldLeak")
        public void onPostExecute(Bitmap bitmap) {
            // On success the bitmap goes through easyBitmap to SaveEasyPngTask; on failure the
            // chain stops here.
            if (bitmap != null) {
                easyBitmap = bitmap;
                new SaveEasyPngTask().execute();
            } else {
                progressDialog.dismiss();
                Toast.makeText(SubImage.this.getApplicationContext(), ""+getString(R.string.please_try), Toast.LENGTH_SHORT).show();
            }
        }

    }
    @Override
    public void onBackPressed() {
        // Finishes directly without calling super.
        finishActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sub_image);
        initViews();
        loadCredits();
    }
    @Override
    public void onDestroy() {
        // Cancelling stops a pending onFinish from opening PSelect after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        // Request code 2 with the first permission granted starts the download of fileName.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadImageTask().execute(Constants.IMAGE_BASE_URL + fileName);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh checker is made on each resume before the ad request.
        connectionHelper= new ConnectionChecker(this);
        // Ads load only when neither the no-ads nor the premium flag is set; otherwise
        // interstitialAd is not loaded here.
        if (!getBillingFlag(Config.NO_ADS_KEY) && !getBillingFlag(Config.PREMIUM_KEY)) {
            adShowing=false;
            loadInterstitialAd3();
        }
    }
}
