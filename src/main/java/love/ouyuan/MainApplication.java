/*
 * Sets up process-wide state when the app starts: it stores the application context for static
 * access, registers the push token with the backend when a user is logged in, installs a VM policy
 * with no checks and starts Crashlytics. logout sends the user back to SplashActivity in a fresh
 * task.
 */
package love.ouyuan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;

import love.ouyuan.controller.SplashActivity;
import love.ouyuan.service.AppConfig;
import love.ouyuan.service.ConnectionManager;

public class MainApplication extends Application {

    public static final String TAG = "MainApplication";

    /**
     * Set in onCreate, so getContext returns null before that.
     */
    private static Context context;

    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        String token = FirebaseInstanceId.getInstance().getToken();
        String identifier = getIdentifierDevice();
        if (identifier == null) identifier = "";

        // Skipped until both tokens exist. The identifier sent is a new random UUID from
        // getIdentifierDevice, so it differs on every start.
        if (token != null && AppConfig.getInstance().getAuthToken() != null) {
            ConnectionManager.getInstance().subscribeDeviceToken(token, identifier);
        }

        // Default (empty) VM policy
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Fabric.with(this, new Crashlytics());
    }

    public static Context getContext() {
        return context;
    }

    public static String getIdentifierDevice() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public void logout() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
