/*
 * Lives in the messaging package so it can read the package-visible FirebaseMessaging.topics
 * record. It empties the record, starts MyFirebaseMessagingService with a NEW_TOKEN intent
 * carrying token t1, and expects the app's package name among the subscribed topics.
 */
package com.google.firebase.messaging;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.allevia.puzzle.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9: a new token subscribes to the app's topic (read through the stand-in's package-visible record). */
@RunWith(RobolectricTestRunner.class)
public class NewTokenTest {
    @Test public void newTokenSubscribesToTheAppTopic() {
        // topics is static, so it is emptied first; otherwise a subscription made elsewhere could
        // satisfy the check.
        FirebaseMessaging.topics.clear();
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1")).create().startCommand(0, 1);
        assertTrue(FirebaseMessaging.topics.contains("com.allevia.puzzle"));
    }
}
