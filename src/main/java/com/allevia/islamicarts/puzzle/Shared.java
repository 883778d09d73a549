/*
 * Static slots for the current activity and context, read by the popup classes.
 */
package com.allevia.islamicarts.puzzle;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class Shared {
    public static FragmentActivity activity;
    public static Context context;
}
