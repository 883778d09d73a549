package com.allevia.puzzle.util;

import android.content.Context;

/**
 * Addresses of the content server behind the "Others" tab, all built from one setting:
 * the system property "puzzle.server" (default http://127.0.0.1:8765, this machine), or
 * {@link #setServer(String)}. The server's stand-in is stubs/com/allevia/puzzle/server/ContentServer.
 */
public class Constants {
    /** GET: the category list. */
    public static String categoriesUrl;
    /** POST (form: category and page): a category's pictures. */
    public static String imagesUrl;
    /** Prefix of every picture file; the file name is appended. */
    public static String downloadImageUrl;

    static {
        // Read once, when the class loads; setServer can replace all three addresses later.
        setServer(System.getProperty("puzzle.server", "http://127.0.0.1:8765"));
    }

    public static void setServer(String base) {
        categoriesUrl = base + "/categories";
        imagesUrl = base + "/images";
        downloadImageUrl = base + "/files/";
    }

    /** Where SubImage saves downloaded pictures ("/Easy", "/Pzzle" below it). */
    public static String getStorageDirectory(Context context) {
        // The app's private files folder, so no storage permission is needed.
        return context.getFilesDir().getAbsolutePath();
    }

    /** Number of categories FragmentOthers stored for offline use (0 when none yet). */
    public static int getCategorySize(Context context) {
        // Same file and key as setCategorySize. apply() writes to disk later, but the new value
        // can be read back at once.
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("category_size", 0);
    }

    public static void setCategorySize(int size, Context context) {
        context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putInt("category_size", size).apply();
    }
}
