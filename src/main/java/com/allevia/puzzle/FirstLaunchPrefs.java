/*
 * Stores in a SharedPreferences file, opened in private mode, whether the app is on its first
 * launch. The flag reads as true until setFirstTimeLaunch writes a value.
 */
package com.allevia.puzzle;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {

    // Shared Preferences
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    // Shared pref mode
    private static final int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "intro_slider-welcome";

    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public FirstLaunchPrefs(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = prefs.edit();
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the flag is saved before this method returns.
        editor.commit();
    }

}
