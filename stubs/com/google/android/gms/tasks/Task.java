// Stand-in for Google Play services Tasks (not served): the result of an asynchronous call such as
// FirebaseMessaging.subscribeToTopic. The app never reads it, so it has no members here.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
