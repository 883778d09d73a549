/*
 * Wraps a Context so callers can ask App.isNetworkAvailable for the connection state without
 * passing the Context each time.
 */
package com.allevia.puzzle;

import android.content.Context;

import com.dravorio.app.App;

/** Tells whether the device is online. */
public class ConnectionHelper {
    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return App.isNetworkAvailable(context);
    }
}
