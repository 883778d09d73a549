// Stand-in for Firebase Cloud Messaging (not served: an outside service that needs the maker's
// project config). subscribeToTopic reaches no server: it records the topic in the package-visible
// static set `topics` (not in the real library; a test in package com.google.firebase.messaging
// reads it, the real API has no getter for subscriptions) and returns a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Topic names go unchecked here; the real one rejects invalid names.
     */
    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<Void>() { };
    }
}
