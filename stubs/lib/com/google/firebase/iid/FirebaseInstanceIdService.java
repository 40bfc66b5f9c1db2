// Stand-in for com.google.firebase:firebase-iid (not served): the service the app extends to hear
// of token refreshes. Started with action "com.google.firebase.INSTANCE_ID_EVENT" (as the manifest's
// intent filter declares), it calls onTokenRefresh() on the main thread and stops itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Calls onTokenRefresh for each INSTANCE_ID_EVENT start.
 */
public class FirebaseInstanceIdService extends Service {

    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /**
     * Called when the device token may have changed; read it with FirebaseInstanceId.getToken().
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
