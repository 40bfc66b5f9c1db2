// Stand-in for com.google.android.gms:play-services-location (Play services absent): the fused
// location client, handing on to Android's LocationManager. Requesting updates registers an
// android.location.LocationListener on the GPS and network providers (high accuracy) or on the
// network provider (other priorities), so every fix those providers report reaches the
// LocationCallback as a LocationResult; removing updates unregisters it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location updates and last known location.
 */
public class FusedLocationProviderClient {

    /**
     * Registrations by callback, shared by all clients, so a client other than the one that
     * requested the updates can remove them.
     */
    private static final Map<LocationCallback, Registration> registrations = new HashMap<>();

    private final Context mContext;

    FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    /**
     * Delivers the fixes of the providers that fit the request to the callback, on the given
     * looper (the main looper when null). A request with a callback already registered replaces
     * the earlier one.
     *
     * @throws SecurityException when the app holds no location permission
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);

        LocationManager locationManager = locationManager();
        if (locationManager == null) {
            return Tasks.forException(new Exception("No LocationManager on this device"));
        }
        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        List<String> wanted = new ArrayList<>();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        wanted.add(LocationManager.NETWORK_PROVIDER);

        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        List<String> present = locationManager.getAllProviders();
        try {
            for (String provider : wanted) {
                if (present.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
                }
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(listener);
            throw e;
        }

        synchronized (registrations) {
            registrations.put(callback, new Registration(locationManager, listener));
        }
        return Tasks.forResult(null);
    }

    /**
     * Stops the updates sent to the callback. Nothing happens for a callback with none.
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(callback);
        }
        if (registration != null) {
            registration.locationManager.removeUpdates(registration.listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * The newest last known fix among the device's providers; null when there is none.
     */
    public Task<Location> getLastLocation() {
        LocationManager locationManager = locationManager();
        if (locationManager == null) {
            return Tasks.forException(new Exception("No LocationManager on this device"));
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }

    private LocationManager locationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private static class Registration {
        final LocationManager locationManager;
        final android.location.LocationListener listener;

        Registration(LocationManager locationManager, android.location.LocationListener listener) {
            this.locationManager = locationManager;
            this.listener = listener;
        }
    }
}
