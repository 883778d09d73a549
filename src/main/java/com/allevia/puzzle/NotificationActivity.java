/*
 * Activity opened from a notification tap that adds a credits amount from the intent to a stored
 * total and then closes. onCreate loads the total from default shared preferences, adds the
 * "credits" extra if it is present and writes the sum back, showing toasts along the way. It then
 * opens Select_category when it is the task root, and finishes.
 */
package com.allevia.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

// this activity will start when any notification push
public class NotificationActivity extends Activity {
    public Toast toast;
    public int credits;

    public final void loadCredits() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is stored yet, the initial_credits string resource, parsed as an int, is
        // used instead.
        credits = pref.getInt("Credits", Integer.parseInt(getString(R.string.initial_credits)));
    }

    public final void saveInt(String key, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so the new total is stored before finish() runs.
        editor.commit();
    }

    public final void showToast(String str) {
        // No toast is shown at all on API 25 (N_MR1).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            try {
                if (!isFinishing()) {
                    // throws if the toast or its view is missing
                    toast.getView().isShown();
                    // Reuses the existing toast; on the first call toast is null, so the catch
                    // block creates one.
                    toast.setText(str);
                }
            } catch (Exception e) {
                if (!isFinishing()) {
                    toast = Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT);
                }
            }

            if (!isFinishing()) {
                try {
                    toast.show();
                } catch (Exception ignored) {
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCredits();
        showToast(" received ");
        Intent intent = getIntent();
        String extra = intent.getStringExtra("credits");

        if (extra != null) {
            showToast(" Congratulations credits are : " + extra);
            // For example, a stored 100 plus an extra of "5" saves 105.
            credits += Integer.parseInt(extra); // increase credit by given points from notification panel.
            saveInt("Credits", credits); // save new credits
        } else {
            showToast(" null ");
        }

        // this intent activity will appear upon notification and move to home page if app not opened.
        if (isTaskRoot()) {
            // Opened straight from a notification with no app activity below it, so the category
            // screen is started in a new task before this one closes.
            Intent homeIntent = new Intent(getApplicationContext(), Select_category.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(homeIntent);
        }
        finish();
    }
}
