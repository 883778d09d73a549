package com.allevia.islamicarts.puzzle;

import android.content.Context;

import b.d.a.a_2;
import b.f.a.a.j2;

/**
 * Static helper that returns a request manager for a context.
 */
public final class GlideApp {

    private GlideApp() {
    }

    // Returns the request manager for the given context
    public static j2 getRequestManager(Context context) {
        // The cast to j2 assumes the generated request manager type.
        j2 glideRequests = (j2) a_2.u(context);
        return glideRequests;
    }
}
