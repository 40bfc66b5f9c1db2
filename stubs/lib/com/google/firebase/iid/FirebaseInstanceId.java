// Stand-in for com.google.firebase:firebase-iid (not served): the push token of this device. No
// Firebase service is reached. getInstance() takes no Context (MainApplication calls it without
// one), so the token is made on the device: generated once per process ("fcm-" + a random UUID)
// and kept in a static field for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Holds the device's push token.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The device token, made on the first call and the same afterwards.
     */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = "fcm-" + UUID.randomUUID().toString();
        }
        return mToken;
    }
}
