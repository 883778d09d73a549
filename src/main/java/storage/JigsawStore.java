/*
 * Stores string lists as JSON array text and plain ints under keys in one private preferences
 * file; writes use apply, so they are saved in the background.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** The jigsaw progress lists and small numbers, kept in one preferences file. */
public class JigsawStore {
    private final SharedPreferences prefs;

    public JigsawStore(Context context) {
        prefs = context.getSharedPreferences("jigsaw_store", Context.MODE_PRIVATE);
    }

    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list; a stored value that is not a
            // JSON array is logged and also gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putList(String key, ArrayList<String> list) {
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public int getInt(String key) {
        // A key that was never written reads as 0.
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
