// Stand-in for com.google.android.gms:play-services-location (Play services absent): the request
// LocationService builds. FusedLocationProviderClient reads its priority to pick the
// LocationManager providers.
package com.google.android.gms.location;

/**
 * How location updates are wanted.
 */
public class LocationRequest {

    /** The most precise fixes: GPS, and the network provider too. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** Default: network fixes only. */
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mMaxWaitTime;

    public LocationRequest() {
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * Longest time a fix may be held back to be delivered with others. The stand-in never holds
     * fixes back, so each one is delivered at once.
     */
    public LocationRequest setMaxWaitTime(long millis) {
        mMaxWaitTime = millis;
        return this;
    }

    int getPriority() {
        return mPriority;
    }
}
