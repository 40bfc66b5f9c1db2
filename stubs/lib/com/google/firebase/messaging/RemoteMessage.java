// Stand-in for com.google.firebase:firebase-messaging (not served): a delivered push, built from the
// extras of the MESSAGING_EVENT intent that starts FirebaseMessagingService. Extras keys:
//   "from"                   -> getFrom()
//   "gcm.notification.title" -> getNotification().getTitle()
//   "gcm.notification.body"  -> getNotification().getBody()
//   any other key (except "collapse_key" and keys starting with "gcm." or "google.")
//                            -> getData(), value as a String (e.g. "type", "data")
// getNotification() is null when neither title nor body is given.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message: sender, data payload and optional notification payload.
 */
public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_NOTIFICATION_TITLE = "gcm.notification.title";
    private static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    /**
     * The notification payload of a message.
     */
    public static class Notification {

        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }

    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Bundle extras) {
        mFrom = extras.getString(KEY_FROM);

        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (key.equals(KEY_FROM) || key.equals("collapse_key")
                    || key.startsWith("gcm.") || key.startsWith("google.")) {
                continue;
            }
            Object value = extras.get(key);
            if (value != null) {
                data.put(key, String.valueOf(value));
            }
        }
        mData = Collections.unmodifiableMap(data);

        String title = extras.getString(KEY_NOTIFICATION_TITLE);
        String body = extras.getString(KEY_NOTIFICATION_BODY);
        mNotification = (title != null || body != null) ? new Notification(title, body) : null;
    }

    public String getFrom() {
        return mFrom;
    }

    /**
     * The data payload; empty when the message has none.
     */
    public Map<String, String> getData() {
        return mData;
    }

    /**
     * The notification payload, or null for a data-only message.
     */
    public Notification getNotification() {
        return mNotification;
    }
}
