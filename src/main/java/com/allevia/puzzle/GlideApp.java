package com.allevia.puzzle;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Static helper that is never instantiated.
 */
public final class GlideApp {

  // Without Glide's generated module Glide.with makes plain RequestManagers, so this retriever
  // makes the app's GlideAppRequests, one for the application.
  private static final RequestManagerRetriever retriever = new RequestManagerRetriever(GlideAppRequests::new);

  private GlideApp() { }

  public static GlideAppRequests getGlideRequests(Context context) {
      // The cast succeeds because the retriever's factory builds GlideAppRequests.
      return (GlideAppRequests) retriever.get(context.getApplicationContext());
  }

}
