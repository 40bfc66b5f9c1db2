// Stand-in for com.google.android.gms:play-services-location (Play services absent): the type of
// LocationCallback.onLocationAvailability, which LocationService overrides. The stand-in does not
// report availability changes.
package com.google.android.gms.location;

/**
 * Whether fixes are to be had.
 */
public class LocationAvailability {

    private LocationAvailability() {
    }
}
