// Stand-in for com.google.android.gms:play-services-location (Play services absent): the fixes
// delivered to a LocationCallback.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Fixes delivered together, oldest first.
 */
public class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    /**
     * The newest fix, or null when there is none.
     */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
