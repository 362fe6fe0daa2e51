/*
 * Stand-in for Firebase Cloud Messaging, the push service, which can't be reached here. It has
 * only the members MainActivity calls: getInstance() and getToken(), this install's device token
 * (a random id made once per run of the app). No message is ever sent to it or received.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging firebaseMessaging;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (firebaseMessaging == null) {
            firebaseMessaging = new FirebaseMessaging();
        }
        return firebaseMessaging;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
