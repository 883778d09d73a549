// Stand-in for Firebase Crashlytics (not served; the real one cannot start without the build id its
// Gradle plugin writes and the maker's project config). Log lines go to the Android log
// (tag "FirebaseCrashlytics") and nowhere else.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d("FirebaseCrashlytics", message);
    }
}
