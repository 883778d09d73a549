/*
 * Shows the images of one category in a two-column grid and opens the puzzle for the one the user
 * taps. On create, it reads the category from the intent and posts a request for that category's
 * images. The JSON reply is parsed into the image list, and a new adapter is bound to it. A tap
 * may first show an interstitial ad. It then opens the puzzle directly for level 0 images, or
 * charges 30 credits, kept in default shared preferences, for other levels. After storage
 * permission is granted, a chain of tasks downloads an easy image, saves it, records its path on
 * the matching category and, if that category has a download URL, downloads and saves a puzzle
 * image. All tasks in that chain share one progress dialog.
 */
package com.allevia.puzzle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.allevia.puzzle.util.Constants;
import com.allevia.puzzle.util.RequestHandler;
import com.allevia.puzzle.view.CustomTextView;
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

import com.allevia.puzzle.CategoryItem;
import model.ImageItem;
import com.allevia.puzzle.ConnectionHelper;

public class SubImage extends AppCompatActivity
{
    public ConnectionHelper connectionHelper;
    public ProgressDialog progressDialog;
    public String response, easyImagePath, puzzleImagePath, downloadUrl;
    public static String categoryName;
    public CustomTextView headerText;
    public TextView noDataText;
    public RecyclerView recyclerView;
    public SubImageAdapter adapter;
    public Bitmap easyBitmap, puzzleBitmap;
    public CountDownTimer timer;
    public int credits, pageNumber, selectedPosition;
    public boolean offlineMode, skipAds;
    public JSONObject jsonObject = null;
    public String categoryId;
    public String jsonResponse;
    public String imageFileName;
    public List<CategoryItem> categories = new ArrayList<>();
    public InterstitialAd mInterstitialAd;
    public static List savedPaths = new ArrayList();
    public List<ImageItem> images = new ArrayList<>();

    /**
     * Purchase flags are stored as one boolean per key in the private "billing" preferences file.
     */
    private SharedPreferences getBillingPrefs()
    {
        return getApplicationContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    /**
     * A key that has never been written counts as not purchased, because getBoolean falls back to
     * false.
     */
    private boolean isPurchased(String sku)
    {
        return getBillingPrefs().getBoolean(sku, false);
    }

    /**
     * Last unit in the fallback chain. onResume starts at C, a failure there moves to B, and a
     * failure there moves here. A failure here only clears the reference, so no ad is shown.
     * Without a connection nothing is requested, and mInterstitialAd keeps whatever it held
     * before.
     */
    private void loadInterstitialA()
    {
        connectionHelper = new ConnectionHelper(SubImage.this);
        if (connectionHelper.isConnected())
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id1), adRequest,
                    new InterstitialAdLoadCallback()
                    {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                        {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                        {
                            mInterstitialAd = null;
                        } });
        }
    }
    /**
     * Middle unit of the chain. Each step builds a new ConnectionHelper and checks the connection
     * again before requesting.
     */
    private void loadInterstitialB()
    {
        connectionHelper = new ConnectionHelper(SubImage.this);
        if (connectionHelper.isConnected())
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id2), adRequest,
                    new InterstitialAdLoadCallback()
                    {

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                        {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                        {
                            // Falls back to the next ad unit.
                            mInterstitialAd = null;
                            loadInterstitialA();
                        } });
        }
    }
    /**
     * First unit tried. Whichever unit loads first ends the chain, and the loaded ad stays in
     * mInterstitialAd until it is shown.
     */
    private void loadInterstitialC()
    {
        connectionHelper = new ConnectionHelper(SubImage.this);
        if (connectionHelper.isConnected())
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.admob_interstitial_ad_unit_id3), adRequest,
                    new InterstitialAdLoadCallback()
                    {

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
                        {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
                        {
                            // Falls back to the next ad unit.
                            mInterstitialAd = null;
                            loadInterstitialB();
                        } });
        }
    }
    /**
     * The "Credits" key is the same one onImageClicked writes after a purchase. On first run, the
     * initial_credits string resource is parsed as the starting amount.
     */
    private void loadCredits()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        credits = sharedPreferences.getInt("Credits", Integer.parseInt(getString(R.string.initial_credits)));
    }
    /**
     * The message reads need, then the cost, then the premium text; with cost 30 it becomes need
     * 30 followed by that text. The play button only closes the dialog.
     */
    private void showPremiumDialog(int puzzleCost)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_header_premium);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        TextView dialogText = dialog.findViewById(R.id.text_premium_dialog);
        dialogText.setText(getString(R.string.need) + " " + puzzleCost + " " + getString(R.string.premium_dialog));
        Button btnPlay = dialog.findViewById(R.id.bt_play);
        btnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        Button btnBuy = dialog.findViewById(R.id.bt_buy);
        btnBuy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(SubImage.this, Select_category.class);
                i.putExtra("show_premium", true);
                // The screen is finished before the category screen opens, so going back from
                // there does not return here.
                finish();
                startActivity(i);
            }
        });
        dialog.show();
    }
    public void closeActivity()
    {
        finish();
    }
    /**
     * Must run after setContentView, because it looks up the toolbar, the list and the texts. It
     * ends by starting the request, whose result is bound to these views. categoryName is static,
     * so it is shared by every instance and is also used by saveEasyImage to build file names.
     */
    public final void initViews()
    {
        offlineMode = getIntent().getBooleanExtra("isOfflineMode", false);
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        // The page number is reset to 0 and sent with the request body.
        pageNumber = 0;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        noDataText = findViewById(R.id.txt_no_data);
        recyclerView = findViewById(R.id.recyclerView);
        headerText = findViewById(R.id.text_header);
        headerText.setText(categoryName);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        connectionHelper = new ConnectionHelper(this);
        // Passing a String array keeps the cast to String[] in doInBackground valid. The request
        // itself reads categoryId and pageNumber from fields, not from these arguments.
        new ImagesJsonTask().execute(new String[0]);
    }
    public final void onNavigationClick(View view)
    {
        closeActivity();
    }
    @Override
    public void onBackPressed()
    {
        closeActivity();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sub_image);
        initViews();
        // Credits load after the request starts. Taps can only reach onImageClicked once the
        // parsed list is bound on the main thread, which happens after onCreate returns.
        loadCredits();
    }
    @Override
    public void onDestroy()
    {
        // Cancelling the pending unlock timer stops it from opening the puzzle after this screen
        // is gone.
        if (timer != null)
        {
            timer.cancel();
        }
        super.onDestroy();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        connectionHelper = new ConnectionHelper(this);
        // An interstitial is loaded on every resume, starting the C, B, A chain, unless either the
        // ad-free or the subscription flag is set.
        if ((!isPurchased(Config.adFreePurchaseKey)) && (!isPurchased(Config.subscriptionKey)))
        {
            skipAds = false;
            loadInterstitialC();
        }
    }
    /**
     * Writes the bitmap as a JPEG at quality 100 into the Pzzle folder under the storage
     * directory, creating the folder if needed. The file is named by the current time in
     * milliseconds, so each save makes a new file. puzzleImagePath is set before the write.
     */
    public void savePuzzleImage(Bitmap bitmap)
    {
        String bitmapFilePath = Constants.getStorageDirectory(getApplicationContext()) + "/Pzzle";
        File bitmapFileDirectory = new File(bitmapFilePath);
        if (!bitmapFileDirectory.exists())
        {
            bitmapFileDirectory.mkdirs();
        }
        File downloadedImage = new File(bitmapFileDirectory, System.currentTimeMillis() + ".jpg");
        puzzleImagePath = downloadedImage.getAbsolutePath();
        try
        {
            OutputStream os = new FileOutputStream(downloadedImage);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes a PNG into the Easy folder. The file name is categoryName joined directly to
     * imageFileName; for example, "Animals" and "cat.png" give "Animalscat.png". Saving the same
     * image again therefore overwrites that file. The path is kept in easyImagePath for
     * onEasySaved.
     */
    public void saveEasyImage(Bitmap bitmap)
    {
        String bitmapFilePath = Constants.getStorageDirectory(getApplicationContext()) + "/Easy";
        File bitmapFileDirectory = new File(bitmapFilePath);
        if (!bitmapFileDirectory.exists())
        {
            bitmapFileDirectory.mkdirs();
        }
        File downloadedImage = new File(bitmapFileDirectory, categoryName + imageFileName);
        easyImagePath = downloadedImage.getAbsolutePath();
        try
        {
            OutputStream os = new FileOutputStream(downloadedImage);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new adapter over the images list each time it is called, then binds it to the grid.
     */
    public void showImages()
    {
        // The no-data text is never made visible here; it keeps its layout visibility when the
        // list is empty, and asks to try again when no JSON object came back.
        if (images.size() > 0)
        {
            noDataText.setVisibility(View.GONE);
        }
        else if (jsonObject == null)
        {
            noDataText.setText(R.string.please_try);
        }
        adapter = new SubImageAdapter(getApplicationContext(), images, new SubImageAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(View view, String path)
            {
            }

            // The tap path used by the grid. When ads are on and none is loaded, the puzzle opens
            // at once.
            @Override
            public void onItemAction(View view, int position, boolean isSaved, String path)
            {
                // When an ad is ready, the puzzle opens only after the ad is dismissed, or at once
                // if it fails to show.
                if (!skipAds)
                {
                    if (mInterstitialAd != null)
                    {
                        mInterstitialAd.show(SubImage.this);
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
                        {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
                            {
                                // Called when fullscreen content failed to show.
                                onImageClicked(position, isSaved, path);
                            }
                            @Override
                            public void onAdShowedFullScreenContent()
                            {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }
                            @Override
                            public void onAdDismissedFullScreenContent()
                            {
                                // Called when fullscreen content is dismissed.
                                onImageClicked(position, isSaved, path);
                            }
                        });
                    }
                    else
                     {
                         onImageClicked(position, isSaved, path);
                     } }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    /**
     * Reached only after any ad has finished. Without a connection, only a toast is shown. Level 0
     * opens for free. For other levels, 30 credits are taken: with 45 credits, 15 are saved and
     * the puzzle opens one second later, while with 20 credits the premium dialog asks for 30. The
     * new balance is saved before the delay, so leaving during that second still costs the
     * credits.
     */
    public final void onImageClicked(int position, boolean isSaved, String path)
    {
        if (connectionHelper.isConnected())
        {
            int level = Integer.parseInt(images.get(position).level);
            if (level == 0)
            {
                openPuzzle(position, path);
            }
            else if (credits < 30)
            {
                showPremiumDialog(30);
            }
            else
            {
                // The album animation plays for the one-second delay, and is hidden once the
                // puzzle has been opened.
                LottieAnimationView albumAnimation = findViewById(R.id.animation_album);
                albumAnimation.setVisibility(View.VISIBLE);
                credits = credits - 30;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("Credits", credits).apply();
                // With a 1000 ms total and a 1000 ms interval, this is a single one-second delay
                // whose ticks are ignored. It is kept in timer so onDestroy can cancel it.
                timer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                    }
                    @Override
                    public void onFinish()
                    {
                        openPuzzle(position, path);
                        albumAnimation.setVisibility(View.GONE);
                    }
                }.start();
            }
        }
        else
        {
            Toast.makeText(SubImage.this, "" + getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Passes the full image URL (base download URL plus the item's image path), the item's
     * category id and the current category name and mode to PSelect. The coming_from and type
     * extras mark this screen as the source. This activity finishes before PSelect starts.
     */
    public final void openPuzzle(int position, String path)
    {
        Intent i = new Intent(getApplicationContext(), PSelect.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("ImageName", Constants.downloadImageUrl + images.get(position).imagePath);
        i.putExtra("category_id", images.get(position).categoryId);
        i.putExtra("category_name", categoryName);
        i.putExtra("isOfflineMode", offlineMode);
        i.putExtra("coming_from", "subImage");
        i.putExtra("type", "Others");
        i.putExtra("path", path);
        finish();
        startActivity(i);
    }
    /**
     * First step of loading. onPreExecute shows the wait dialog on the main thread, the request
     * runs in the background, and onPostExecute starts parsing. The dialog is dismissed later, in
     * onImagesParsed.
     */
    public class ImagesJsonTask extends AsyncTask
    {
        /**
         * The body holds the category id and page number under keys taken from string resources.
         * RequestHandler.post returns the reply text.
         */
        public String requestImagesJson(String... args)
        {
            try
            {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put(getString(R.string.image_param), categoryId);
                jsonBody.put(getString(R.string.image_param1), pageNumber);
                return RequestHandler.post(Constants.imagesUrl, jsonBody);
            }
            catch (Exception e)
            {
                // On failure, the error text is returned as the response; parsing then fails with
                // a JSONException, the list stays empty and showImages asks to try again.
                return "Exception: " + e.getMessage();
            }
        }
        /**
         * The reply is stored in the activity field because ParseImagesTask reads it from there,
         * not from its arguments.
         */
        public void onImagesJsonLoaded(String jsonResponse)
        {
            SubImage.this.jsonResponse = jsonResponse;
            new ParseImagesTask().execute(new String[0]);
        }
        @Override
        public Object doInBackground(Object[] args)
        {
            return requestImagesJson((String[]) args);
        }
        @Override
        public void onPostExecute(Object res)
        {
            onImagesJsonLoaded((String) res);
        }
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubImage.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
        }
    }
    /**
     * Runs only after an easy image is saved and the category has a download URL; a null bitmap
     * stops the chain, closes the progress dialog and asks to try again.
     */
    public class DownloadPuzzleImageTask extends AsyncTask
    {
        /**
         * args[0] must be the full URL. A network or stream exception is only printed and leaves
         * the bitmap null.
         */
        public Bitmap downloadPuzzleBitmap(String... args)
        {
            String imageUrl = args[0];
            Bitmap bitmap = null;
            try
            {
                // A decode failure returns null, which the caller treats as nothing to save.
                InputStream in = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }
        public void onPuzzleBitmapDownloaded(Bitmap puzzleBitmap)
        {
            if (puzzleBitmap != null)
            {
                // Stored in the activity field because SavePuzzleImageTask reads puzzleBitmap from
                // there.
                SubImage.this.puzzleBitmap = puzzleBitmap;
                new SavePuzzleImageTask().execute(new String[0]);
            }
            else
            {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "" + getString(R.string.please_try), Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public Object doInBackground(Object[] args)
        {
            return downloadPuzzleBitmap((String[]) args);
        }
        @Override
        public void onPostExecute(Object res)
        {
            onPuzzleBitmapDownloaded((Bitmap) res);
        }
        /**
         * No dialog is created here; the one opened by DownloadEasyImageTask stays on screen
         * across the whole chain.
         */
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }
    }
    /**
     * Last step of the download chain. The file write runs in the background and returns null. On
     * the main thread, the shared dialog is then closed and a success toast is shown; the bitmap
     * argument is not used.
     */
    public class SavePuzzleImageTask extends AsyncTask
    {
        public Bitmap savePuzzleInBackground(String... args)
        {
            savePuzzleImage(puzzleBitmap);
            return null;
        }
        public void onPuzzleSaved(Bitmap puzzleBitmap)
        {
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "" + getString(R.string.download_success), Toast.LENGTH_SHORT).show();
        }
        @Override
        public Object doInBackground(Object[] args)
        {
            return savePuzzleInBackground((String[]) args);
        }
        @Override
        public void onPostExecute(Object res)
        {
            onPuzzleSaved((Bitmap) res);
        }
        @Override
        public void onPreExecute()
        {
        }
    }
    /**
     * Started from onRequestPermissionsResult with the full easy-image URL. Its onPreExecute
     * replaces progressDialog with a new download dialog, which the following tasks dismiss when
     * the chain ends.
     */
    public class DownloadEasyImageTask extends AsyncTask
    {
        /**
         * args[0] is the URL. Any exception, or a stream BitmapFactory cannot decode, results in
         * null.
         */
        public Bitmap downloadEasyBitmap(String... args)
        {
            String imageUrl = args[0];
            Bitmap bitmap = null;
            try
            {
                InputStream in = new URL(imageUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * A null bitmap ends the chain: the download-progress dialog closes and a toast asks to
         * try again.
         */
        public void onEasyBitmapDownloaded(Bitmap easyBitmap)
        {
            if (easyBitmap != null)
            {
                // Kept in the field that SaveEasyImageTask passes to saveEasyImage.
                SubImage.this.easyBitmap = easyBitmap;
                new SaveEasyImageTask().execute(new String[0]);
            }
            else
            {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "" + getString(R.string.please_try), Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public Object doInBackground(Object[] args)
        {
            return downloadEasyBitmap((String[]) args);
        }
        @Override
        public void onPostExecute(Object res)
        {
            onEasyBitmapDownloaded((Bitmap) res);
        }
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SubImage.this);
            progressDialog.setMessage(getString(R.string.download_image));
            progressDialog.show();
        }
    }

    /**
     * Saves the easy image in the background, then updates category bookkeeping on the main thread
     * and decides whether the puzzle image is downloaded too.
     */
    public class SaveEasyImageTask extends AsyncTask
    {
        public Bitmap saveEasyInBackground(String... args)
        {
            saveEasyImage(easyBitmap);
            return null;
        }
        /**
         * For each category whose id matches, a not-yet-downloaded category sets downloadUrl, and
         * the new path is added to the category's saved paths once. The path also goes into the
         * static savedPaths, and the selected grid cell is redrawn. A non-empty downloadUrl then
         * starts the puzzle download; otherwise the dialog closes with a success toast.
         */
        public void onEasySaved(Bitmap easyBitmap)
        {
            if (categories.size() > 0)
            {
                for (int i = 0; i < categories.size(); i++)
                {
                    if (categoryId.equals(categories.get(i).categoryId))
                    {
                        if (!categories.get(i).downloaded)
                        {
                            downloadUrl = categories.get(i).url;
                        }
                        List paths = new ArrayList();
                        // paths refers to the category's own list, so the add below changes it in
                        // place before it is set back.
                        paths = categories.get(i).savedPaths;
                        if (paths.size() > 0)
                        {
                            // The contains check applies only to a non-empty list. An empty list
                            // simply takes the path.
                            if (!paths.contains(easyImagePath))
                            {
                                paths.add(easyImagePath);
                                categories.get(i).setSavedPaths(paths);
                            } }
                        else
                        {
                            paths.add(easyImagePath);
                            categories.get(i).setSavedPaths(paths);
                        }
                    } }
                // Added without a duplicate check; duplicates are removed by the set in
                // onImagesParsed on the next load.
                savedPaths.add(easyImagePath);
                adapter.notifyItemChanged(selectedPosition);
            }
            // downloadUrl is a field, so once one save has set it, later easy saves in this screen
            // also start a puzzle download.
            if (!TextUtils.isEmpty(downloadUrl))
            {
                new DownloadPuzzleImageTask().execute(new String[]{Constants.downloadImageUrl + downloadUrl});
            }
            else
            {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "" + getString(R.string.download_success), Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public Object doInBackground(Object[] args)
        {
            return saveEasyInBackground((String[]) args);
        }
        @Override
        public void onPostExecute(Object res)
        {
            onEasySaved((Bitmap) res);
        }
        @Override
        public void onPreExecute()
        {
        }
    }
    public class ParseImagesTask extends AsyncTask
    {
        /**
         * Clears the list and rebuilds it from the data object's images array in the reply. Each
         * field is read with optString, so a missing field becomes an empty string. A reply that
         * is not JSON, such as the exception text, throws at the JSONObject constructor; the list
         * then stays empty and jsonObject keeps its earlier value.
         */
        public String parseImages(String... args)
        {
            images.clear();
            try
            {
                if (jsonResponse != null)
                {
                    jsonObject = new JSONObject(jsonResponse);
                    JSONArray imagesJson = jsonObject.getJSONObject(getString(R.string.data)).getJSONArray(getString(R.string.images));
                    for (int i = 0; i < imagesJson.length(); i++)
                    {
                        JSONObject item = (JSONObject) imagesJson.get(i);
                        // Entries with an empty or missing name are skipped; for example, 3
                        // entries with one unnamed give 2 items.
                        if (!TextUtils.isEmpty(item.optString(getString(R.string.name))))
                        {
                            images.add(new ImageItem(item.optString(getString(R.string.category_id)), item.optString(getString(R.string.image_id)),
                                    item.optString(getString(R.string.name)), item.optString(getString(R.string.image)),
                                    item.optString(getString(R.string.level))));
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return response;
        }
        /**
         * Takes the saved paths of the matching category (the last match wins if ids repeat). It
         * removes duplicates by passing them through a HashSet, which also drops their order. It
         * closes the wait dialog and then binds the list.
         */
        public void onImagesParsed(String result)
        {
            if (categories.size() > 0)
            {
                for (int i = 0; i < categories.size(); i++)
                {
                    if (categories.get(i).categoryId.equals(categoryId))
                    {
                        SubImage.savedPaths = categories.get(i).savedPaths;
                    }
                }
            }
            Set<String> set = new HashSet<>();
            set.addAll(SubImage.savedPaths);
            SubImage.savedPaths = new ArrayList(set);
            // The dialog is only touched while the activity is not finishing and the dialog is
            // still showing.
            if (!SubImage.this.isFinishing())
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            showImages();
        }
        @Override
        public Object doInBackground(Object[] args)
        {
            return parseImages((String[]) args);
        }
        @Override
        public void onPostExecute(Object res)
        {
            onImagesParsed((String) res);
        }
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 2 starts the easy-image download for imageFileName, so that name must be
        // set before permission is asked. A denied or empty result does nothing.
        if (requestCode == 2)
        {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // easy image  download
                new DownloadEasyImageTask().execute(new String[]{Constants.downloadImageUrl + imageFileName});
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
