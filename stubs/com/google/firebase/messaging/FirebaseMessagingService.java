// Stand-in for Firebase Cloud Messaging (not served: an outside service that needs the maker's
// project config). An Android Service as in the real library: an intent with action
// "com.google.firebase.MESSAGING_EVENT" calls onMessageReceived(new RemoteMessage(extras)), one with
// action "com.google.firebase.messaging.NEW_TOKEN" calls onNewToken(extra "token"). No server ever
// sends either; tests start the service with such an intent or call the two methods directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handlers run on the calling (main) thread here; the real service uses a background
        // thread.
        if (intent != null) {
            if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }
}
