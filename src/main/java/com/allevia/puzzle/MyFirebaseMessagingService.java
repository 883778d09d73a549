/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications.
 * onMessageReceived copies a data payload's fields into instance fields and starts
 * NotificationImageTask. That task downloads the image named by the url field on a worker thread,
 * then builds either a custom picture layout or a big-text notification. A message with no data
 * but with a notification part goes straight to showNotification instead. Both paths read the
 * shared fields title, body, date, time, credits, context and largeIcon, so onMessageReceived must
 * set context and call loadLogo before either builder runs.
 */
package com.allevia.puzzle;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Shared channel id used by both notification builders and by the channel created on Oreo and
     * later.
     */
    public static String channelId = "admin_channel";
    /**
     * Set when the message carried a data payload, which keeps the plain notification path from
     * also showing the same message.
     */
    public boolean hasData = false;
    /**
     * Filled by onMessageReceived and read later by NotificationImageTask after its download, so a
     * second message arriving before the task finishes overwrites what the first notification will
     * show.
     */
    public String title, body, url, date, time, credits;
    /**
     * Application context, assigned at the start of every onMessageReceived; it is null before the
     * first message, and showNotification and the task both rely on it.
     */
    public Context context;
    public Bitmap largeIcon;

    @Override
    public void onNewToken(String token) {
        // Each new registration token subscribes to a topic named after the package, so messages
        // sent to that topic reach this app.
        FirebaseMessaging.getInstance().subscribeToTopic(getApplicationContext().getPackageName());

    }
    public final void loadLogo(){
        // Decoded once and cached, so later messages reuse the scaled icon.
        if (largeIcon == null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);
                // Scales the launcher icon to a third of its size, for example 192x192 to 64x64; a
                // failed decode or OutOfMemoryError leaves largeIcon null, and notifications are
                // then built without a large icon.
                largeIcon = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3,
                        bitmap.getHeight() / 3, true);
            } catch (Exception | OutOfMemoryError ex) {
            }
        }
    }
    public final void showNotification(RemoteMessage remoteMessage) {
        try {
            // The caller only checks that getNotification() is non-null; any exception in this
            // method is swallowed and no notification is shown.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();

            Intent intent = new Intent(context, NotificationActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            // Android 12 and later require an explicit mutability flag; older versions use
            // FLAG_ONE_SHOT so the intent fires once. Request code 0 is used every time, so
            // pending intents from this path share one slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(body);
            bigTextStyle.setSummaryText(context.getString(R.string.app_name));

            Uri soundUri;
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(context.getString(R.string.app_name))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .setStyle(bigTextStyle);

            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(largeIcon);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Recreating the channel with the same id on every message does not add a second
                // channel.
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Puzzle",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Random id in the range 0 to 59999, so successive notifications normally stack
            // instead of replacing each other; an equal draw replaces the earlier one.
            notificationManager.notify(new Random().nextInt(60000), notificationBuilder.build());
        }catch (Exception e){}
    }

    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Must run first, because showNotification and the image task read this field.
        this.context = this.getApplicationContext();
        loadLogo();

        String messageTitle="";
        String messageContent="";
        String url="";
        String date1="";
        String time1="";
        String credits="";
        // Reset on each call because one service instance can handle several messages.
        hasData = false;
        if (remoteMessage.getData().size() > 0) {
            hasData=true;
            // Missing keys give null; a null img_url makes the task skip the download.
            messageTitle = remoteMessage.getData().get("title");
            messageContent = remoteMessage.getData().get("message");
            url = remoteMessage.getData().get("img_url");
            date1 = remoteMessage.getData().get("date1");
            time1 = remoteMessage.getData().get("time1");
            credits = remoteMessage.getData().get("credits");

            this.title = messageTitle;
            this.body = messageContent;
            this.url = url;
            this.date = date1;
            this.time = time1;
            this.credits = credits;

            NotificationImageTask mNotificationImageTask = new NotificationImageTask(getApplicationContext());
            // doInBackground runs on a worker thread and onPostExecute on the main thread; no urls
            // are passed, so the task reads the outer url field instead.
            mNotificationImageTask.execute();
        }

        // Data messages go only through the image task, even when they also carry a notification
        // part.
        if(!hasData) {
            if (remoteMessage.getNotification() != null) {
                showNotification(remoteMessage);
            }
        }
    }

    /**
     * Inner class, so it reads the service's current field values when it runs rather than copies
     * taken at creation.
     */
    public class NotificationImageTask extends AsyncTask<String, Void, Bitmap> {
        public Context context;

        public NotificationImageTask(Context context) {
            this.context = context;
        }

        @Override
        public Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {

                // Here url is still the outer field; the local URL declared on the next line
                // shadows it only from that point on.
                if (url != null) {
                    URL url = new URL(MyFirebaseMessagingService.this.url);
                    HttpURLConnection connection = (HttpURLConnection)
                            url.openConnection();
                    // Allows 75 seconds each for connecting and for reading.
                    connection.setConnectTimeout(75000);
                    connection.setReadTimeout(75000);
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream yields null for undecodable data and an IOException leaves
                    // bitmap null; either way onPostExecute falls back to the text-only style.
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                }

            } catch (IOException e) {
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                // The same id doubles as the PendingIntent request code, so each notification
                // keeps its own pending intent with its own credits extra, and FLAG_UPDATE_CURRENT
                // does not overwrite an earlier notification's extra.
                int notificationId = new Random().nextInt(60000);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent resultIntent = new Intent(MyFirebaseMessagingService.this.context , NotificationActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Sent as a string; NotificationActivity parses it and adds it to the stored
                // credits.
                resultIntent.putExtra("credits", credits);

                PendingIntent resultPendingIntent ;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    resultPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this.context, notificationId, resultIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }else {
                    resultPendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this.context, notificationId, resultIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                }
                Uri soundUri = android.media.RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder mBuilder;
                RemoteViews remoteViews;
                mBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this.context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(MyFirebaseMessagingService.this.context.getString(R.string.app_name))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(resultPendingIntent);


                // With a picture, the expanded view is the custom layout filled with title, body,
                // image, date and time, shown at maximum priority on Jelly Bean and later.
                if (bitmap != null) {
                    remoteViews = new RemoteViews(MyFirebaseMessagingService.this.context.getPackageName(), R.layout.notification_big_view);
                    mBuilder.setCustomBigContentView(remoteViews);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }
                    remoteViews.setTextViewText(R.id.tv_title, title);
                    remoteViews.setTextViewText(R.id.tv_text, body);
                    remoteViews.setImageViewBitmap(R.id.iv_logo, bitmap);
                    remoteViews.setTextViewText(R.id.notification_date, date);
                    remoteViews.setTextViewText(R.id.notification_time, time);
                    mBuilder.setContentIntent(resultPendingIntent);
                } else {
                    // Without a picture, falls back to expandable big text under the app-name
                    // summary.
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(body);
                    bigTextStyle.setSummaryText(MyFirebaseMessagingService.this.context.getString(R.string.app_name));
                    mBuilder.setStyle(bigTextStyle);
                }
                if (largeIcon != null) {
                    mBuilder.setLargeIcon(largeIcon);
                }

                // Since android Oreo notification channel is needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId,
                            "Puzzle",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(channel);
                }
                // Exceptions on this path are printed, unlike showNotification, which drops them
                // silently.
                mNotificationManager.notify(notificationId, mBuilder.build());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
