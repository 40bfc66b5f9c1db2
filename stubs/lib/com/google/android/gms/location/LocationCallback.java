// Stand-in for com.google.android.gms:play-services-location (Play services absent): the callback
// LocationService passes to FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location;

/**
 * Told each location fix of a request.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
