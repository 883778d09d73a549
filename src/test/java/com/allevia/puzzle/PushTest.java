/*
 * Tests how the Firebase messaging service turns incoming messages into notifications, and what
 * NotificationActivity does when opened. Each test delivers a message, either as a MESSAGING_EVENT
 * service intent or by calling onMessageReceived directly, then reads the posted notification back
 * from the shadow NotificationManager. The intent that the notification wraps can then be replayed
 * into NotificationActivity. AsyncTask work runs inline for every test, and the After hook
 * restores the executor and stops any local HTTP server. Credits are compared as before and after
 * values because the stored starting amount can vary.
 */
package com.allevia.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/** Issue 9: messages posted as notifications, and the screen their tap opens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /**
     * With AsyncTask work run on the calling thread, background steps such as the image download
     * finish inside startCommand or onMessageReceived, so the notification is already posted when
     * the test looks for it.
     */
    @Before public void inlineTasks() { ShadowPausedAsyncTask.overrideExecutor(Runnable::run); }

    @After public void stop() {
        // Undoes overrideExecutor so the next test starts from Robolectric's normal paused
        // executor; only the image test creates a server, hence the null check.
        ShadowPausedAsyncTask.reset();
        if (server != null) server.stop(0);
    }

    private List<Notification> posted() {
        // Lists what the app context's NotificationManager has posted; each test posts a single
        // notification and reads element 0.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private int credits() {
        // A store that never saved "Credits" falls back to initial_credits parsed as an int, so
        // there is always a number to compare against.
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getInt("Credits", Integer.parseInt(app.getString(R.string.initial_credits)));
    }

    @Test public void dataMessagePostsBigViewAndTapAddsCredits() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/i.png", ex -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A freshly encoded 8×8 PNG gives the service a real image to decode, so it takes the
            // big-view path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        Bundle data = new Bundle();
        for (String[] kv : new String[][]{{"title", "Hello"}, {"message", "World"}, {"date1", "1.1.2025"},
                {"time1", "10:00"}, {"credits", "25"}}) data.putString(kv[0], kv[1]);
        data.putString("img_url", "http://localhost:" + server.getAddress().getPort() + "/i.png");
        // Starting the service with the MESSAGING_EVENT action and the bundle as extras sends the
        // message through Firebase's own intent dispatch, as a real delivery would.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(data)).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = posted().get(0);
        assertEquals("admin_channel", n.getChannelId());
        assertEquals(R.layout.notification_big_view, n.bigContentView.getLayoutId());
        // Inflating the RemoteViews against the service context yields real TextViews whose texts
        // can be read.
        View big = n.bigContentView.apply(service, null);
        assertEquals("Hello", text(big, R.id.tv_title));
        assertEquals("World", text(big, R.id.tv_text));
        assertEquals("1.1.2025", text(big, R.id.notification_date));
        assertEquals("10:00", text(big, R.id.notification_time));

        // getSavedIntent returns the Intent inside the contentIntent PendingIntent, and launching
        // the activity with it stands in for the user's tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        int before = credits();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        // The tap adds exactly the "25" sent in the credits field.
        assertEquals(before + 25, credits());
        assertEquals(Select_category.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void dataMessageWithoutImageFallsBackToPlainText() {
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("message", "World");
        // With no listener on port 1 the download fails; the test expects no big content view,
        // with the message placed in the big-text style instead.
        data.putString("img_url", "http://localhost:1/missing.png");   // nothing listens there
        // Here onMessageReceived is called directly with a RemoteMessage built from the bundle,
        // skipping the intent dispatch.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = posted().get(0);
        assertNull(n.bigContentView);
        assertEquals("World", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test public void notificationOnlyMessageShowsItsTitleAndBody() {
        Bundle message = new Bundle();
        // Only gcm.n. keys are sent, which makes this a notification message with no data payload.
        message.putString("gcm.n.title", "T");
        message.putString("gcm.n.body", "B");
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message)).create().startCommand(0, 1);
        Notification n = posted().get(0);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("B", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test public void notificationScreenWithoutCreditsAddsNoneAndOpensNothingOverTheApp() {
        int before = credits();
        org.robolectric.android.controller.ActivityController<NotificationActivity> c =
                Robolectric.buildActivity(NotificationActivity.class, new Intent(app, NotificationActivity.class));
        // The task-root flag is set on the shadow before setup runs onCreate, so the activity
        // already sees that other app screens lie below it.
        shadowOf(c.get()).setIsTaskRoot(false);       // the app's screens are below it
        NotificationActivity screen = c.setup().get();
        assertEquals(before, credits());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }
}
