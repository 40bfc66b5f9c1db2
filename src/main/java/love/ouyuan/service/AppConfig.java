/*
 * Keeps the session state for the app in one lazily created instance: the auth token, the current
 * user and a subscription-expired flag. The token lives both in memory and in the app's private
 * SharedPreferences under the package name, and it is reloaded from there at creation and on
 * logout. Login, logout, setUser and the expiry call tell the rest of the app about changes by
 * sending local broadcasts on the "MAIN_INTENT" action.
 */
package love.ouyuan.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import love.ouyuan.MainApplication;
import love.ouyuan.model.User;

public class AppConfig {
    private String authToken;
    private User user;
    private boolean subscriptionExpired;

    private static AppConfig instance = null;

    protected AppConfig() {
        initData();
    }

    /**
     * Made on first call without locking, and the constructor reads SharedPreferences, so the
     * application context must already exist.
     */
    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();

        return instance;
    }

    private void resetData() {
        initData();
    }

    private void initData() {
        // Yields null when no token has been saved, and ConnectionManager then leaves out its
        // authtoken header.
        authToken = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE).getString("authToken", null);
    }

    /**
     * Marks the device as registered and then registers the saved push token with the server, but
     * only when both a push token and an auth token are present.
     */
    public void login() {

        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("userRegistered", true);
        editor.commit();

        String deviceToken = prefs.getString("deviceToken", null);
        String imei = MainApplication.getIdentifierDevice();

        // A missing device identifier is sent as an empty string rather than null.
        if (imei == null)
            imei = "";


        if (deviceToken != null && authToken != null) {
            ConnectionManager.getInstance().subscribeDeviceToken(deviceToken, imei);
        }
    }

    public void logout() {

        setUser(null);

        SharedPreferences.Editor editor = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE).edit();
        editor.remove("authToken");
        editor.remove("userRegistered");
        editor.remove("ratedApp");
        editor.remove("fontNameRegular").remove("fontNameBold").remove("titleFontNameRegular").remove("titleFontNameBold");
        editor.remove("lastLat");
        editor.remove("lastLng");

        editor.commit();

        // Runs after commit so initData rereads the removed key and sets the in-memory token to
        // null.
        resetData();

        // Must follow the token reset, because ConnectionManager rebuilds its headers from this
        // instance's token and so drops the authtoken header.
        ConnectionManager.getInstance().resetData();
        LocationService.getInstance().desactive();

        Intent intentLogin = new Intent("MAIN_INTENT");
        intentLogin.putExtra("Logout", "");
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentLogin);
    }

    public boolean isUserRegistered() {
        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("userRegistered", false);
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Writes the token to memory and synchronously to preferences; ConnectionManager's headers do
     * not change until its own code updates them.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
        SharedPreferences.Editor editor = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("authToken", authToken);
        editor.commit();
    }

    public User getUser() {
        return user;
    }

    /**
     * Setting null only clears the user; a non-null user also resets the notification count to 0
     * and tags crash reports with the identifier, plus the email and username when they are set.
     */
    public void setUser(User user) {

        this.user = user;

        if(user != null) {

            Intent intentNot = new Intent("MAIN_INTENT");
            intentNot.putExtra("NotificationsCount", 0);
            LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentNot);

            Crashlytics.setUserIdentifier(String.valueOf(user.getIdentifier()));

            if (user.getEmail() != null) {
                Crashlytics.setUserEmail(user.getEmail());
            }
            if (user.getUsername() != null) {
                Crashlytics.setUserName(user.getUsername());
            }
        }
    }

    public boolean amVIP() {
        return true;
    }

    public boolean isSubscriptionExpired() {
        return subscriptionExpired;
    }

    public void setSubscriptionExpired(boolean subscriptionExpired) {
        this.subscriptionExpired = subscriptionExpired;
    }

    /**
     * Sets the flag first, then broadcasts the server message so the screen listening on
     * "MAIN_INTENT" can show it.
     */
    public void setExpiredSubscription(String message) {
        setSubscriptionExpired(true);

        Intent intentNot = new Intent("MAIN_INTENT");
        intentNot.putExtra("ExpiredSubscription", message);
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentNot);
    }


}
