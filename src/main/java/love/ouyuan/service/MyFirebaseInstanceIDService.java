/*
 * Handles Firebase's token-refresh callback: reads the current instance ID token, saves it under
 * "deviceToken" in the package-named shared preferences, and, only when AppConfig holds an auth
 * token, subscribes it on the server through ConnectionManager together with the device
 * identifier.
 */
package love.ouyuan.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import love.ouyuan.MainApplication;
import love.ouyuan.util.MyLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        MyLog.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token locally and subscribes it on the server when the user is logged in.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The token is saved whatever the login state, so a logged-out user still keeps the newest
        // token locally.
        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("deviceToken",token);
        prefsEditor.commit();

        // A null device identifier is sent as an empty string, so the subscribe call never gets
        // null for it.
        String new_identifier_device = MainApplication.getIdentifierDevice();
        if(new_identifier_device==null)
            new_identifier_device="";

        // With no auth token the server is not told; only the local copy is updated.
        if(AppConfig.getInstance().getAuthToken()!=null)
            ConnectionManager.getInstance().subscribeDeviceToken(token, new_identifier_device);
    }
}
