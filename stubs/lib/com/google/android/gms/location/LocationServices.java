// Stand-in for com.google.android.gms:play-services-location (Play services absent): entry point
// to the clients LocationService uses, both handing on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

/**
 * Location clients.
 */
public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(applicationContext(context));
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(applicationContext(context));
    }

    private static Context applicationContext(Context context) {
        Context application = context.getApplicationContext();
        return application != null ? application : context;
    }
}
