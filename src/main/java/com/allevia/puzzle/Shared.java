/*
 * Static holders for the activity and contexts that other classes, such as PopupManager, read
 * directly.
 */
package com.allevia.puzzle;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class Shared {
	public static FragmentActivity activity;
	public static Context appContext;
	public static Context context;
}
