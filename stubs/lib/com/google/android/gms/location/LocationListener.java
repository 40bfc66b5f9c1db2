// Stand-in for com.google.android.gms:play-services-location (Play services absent): the listener
// type LocationService declares (gpsLocationListener).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Told each location fix.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
