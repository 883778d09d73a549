package com.dravorio.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.allevia.puzzle.SoundManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The application: keeps the screen size, whether an activity is in front, and the bitmap helpers
 * that the screens share. Loads the sounds once at start.
 */
public class App extends Application {
    /**
     * Set once in onCreate from the display metrics; nothing here updates them when the display
     * changes.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Only as accurate as the activities' calls to activityResumed and activityPaused.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        SoundManager.loadSounds(this);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Decodes the picture at uri; with fitScreen a large picture (a photo) is sampled down so that
     * it is not larger than twice the screen.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, boolean fitScreen) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (fitScreen) {
            options.inJustDecodeBounds = true;
            // The stream is read once for the bounds and opened again for the pixels.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // The max with 1 keeps the limit positive while the screen size is still 0. Example: a
            // 1080x2400 screen gives 4800, and a 12000x9000 photo gets sample 4, so 3000x2250.
            int limit = 2 * Math.max(Math.max(screenWidth, screenHeight), 1);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > limit) sample *= 2;
            // New options, so inJustDecodeBounds is false for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Writes the bitmap as a JPEG to path, making its folder when needed. */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha channel, so transparent pixels are not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
