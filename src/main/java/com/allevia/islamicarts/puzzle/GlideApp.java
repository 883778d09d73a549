package com.allevia.islamicarts.puzzle;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Static helper that returns a request manager for a context.
 */
public final class GlideApp {

    private GlideApp() {
    }

    // Returns the request manager for the given context
    public static GlideAppRequests getRequestManager(Context context) {
        // The cast to GlideAppRequests assumes the generated request manager type.
        return (GlideAppRequests) Glide.with(context);
    }
}
