// Stand-in for com.google.android.gms:play-services-location (Play services absent): the answer of
// a settings check that succeeded.
package com.google.android.gms.location;

/**
 * The location settings fit the request.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
