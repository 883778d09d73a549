package com.allevia.puzzle;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Static helper that is never instantiated.
 */
public final class GlideApp {

  private GlideApp() { }

  public static GlideAppRequests getGlideRequests(Context context) {
      // The cast only succeeds if Glide.with returns a GlideAppRequests.
      return (GlideAppRequests) Glide.with(context);
  }

}
