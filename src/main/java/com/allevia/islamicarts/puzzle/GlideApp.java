package com.allevia.islamicarts.puzzle;

import android.content.Context;

import b.f.a.a.j2;

import com.bumptech.glide.Glide;

/**
 * Static helper that returns a request manager for a context.
 */
public final class GlideApp {

    private GlideApp() {
    }

    // Returns the request manager for the given context
    public static j2 getRequestManager(Context context) {
        // The cast to j2 assumes the generated request manager type.
        return (j2) Glide.with(context);
    }
}
