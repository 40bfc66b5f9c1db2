/*
 * Gets one location fix from the fused location provider and uploads it to the server when it lies
 * far enough from the last stored position. activate first checks location permission; if neither
 * fine nor coarse is granted it asks the activity for them and starts nothing, so activate must be
 * called again once permission is granted. Fixes arrive through mLocationCallback and go to
 * onLocationChanged, which stops updates at the first non-null fix, so one activation yields at
 * most one upload. canSendLocation compares against a position kept in the package-named shared
 * preferences, and ConnectionManager does the upload.
 */
package love.ouyuan.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import love.ouyuan.BuildConfig;
import love.ouyuan.MainApplication;
import love.ouyuan.util.MyLog;

public class LocationService{

    private static final String TAG = "LocationService";

    /**
     * Request code passed to requestPermissions; Android hands it back with the permission result
     * so the activity can tell this request apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 7001;

    public static LocationService instance;

    /**
     * Lazily creates the single shared instance on first call; the protected constructor steers
     * other code to this method.
     */
    public static LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    protected LocationService() {
    }

    /**
     * Updates start only when permission is already held; otherwise the system permission dialog
     * is shown and this call does nothing more.
     */
    public void activate(Activity activity) {
        if (checkPermissions(activity)){
            startLocationRequest();
        }
    }

    public void desactive(){
        stopLocationRequest();
    }

    /**
     * Asks for both permissions and returns false only when neither is granted, so either one is
     * enough. Example: coarse granted, fine denied gives true and no dialog.
     */
    private boolean checkPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            return false;
        }
        return true;
    }

    /**
     * Builds a high-accuracy request whose fixes may be batched for up to 30 000 ms, asks the
     * settings client to check the device's location settings against it, then registers
     * mLocationCallback.
     */
    private void startLocationRequest(){
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setMaxWaitTime(1000 * 30);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(MainApplication.getContext());
        settingsClient.checkLocationSettings(locationSettingsRequest);

        try {
            // Callbacks run on the looper of the thread that called activate. A SecurityException
            // from missing permission is only printed, and then no updates arrive.
            LocationServices.getFusedLocationProviderClient(MainApplication.getContext()).requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopLocationRequest(){
        LocationServices.getFusedLocationProviderClient(MainApplication.getContext()).removeLocationUpdates(mLocationCallback);
    }

    /**
     * Only the newest fix of each delivered batch is passed on; availability changes go no further
     * than the default handler.
     */
    private LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            super.onLocationAvailability(availability);
        }
    };


    /**
     * One-shot read of the provider's cached location, sent down the same path as live fixes; a
     * null result (no known location) is skipped. The lint warning is suppressed because
     * permission is checked at runtime by checkPermissions.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation(Activity activity) {
        if (checkPermissions(activity)) {
            LocationServices.getFusedLocationProviderClient(MainApplication.getContext()).getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                onLocationChanged(location);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            MyLog.d(TAG, "Error trying to get last GPS location");
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Updates are removed before anything else, so the first non-null fix ends the request whether
     * or not it is uploaded; a null location leaves updates running.
     */
    public void onLocationChanged(Location location) {
        if(location != null){
            stopLocationRequest();

            MyLog.d(TAG, "onLocationChanged: " + location.toString());
            if(canSendLocation(location))
                ConnectionManager.getInstance().updateLocation(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Returns true only when the fix is more than BuildConfig.kDistanceMinimal metres from the
     * stored position. The stored position is replaced before the upload, so a failed upload still
     * moves the reference point. It is stored in millionths of a degree. Until something is stored,
     * the reference is latitude 0, longitude 0.
     */
    private boolean canSendLocation(Location currentLocation){
        boolean resp = false;

        SharedPreferences prefs = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);

        Location lastLocation = new Location("lastLocation");
        // Stored values are whole millionths of a degree: a stored 40416775 becomes 40.416775.
        lastLocation.setLatitude(prefs.getLong("lastLat", 0) / 1e6);
        lastLocation.setLongitude(prefs.getLong("lastLng", 0) / 1e6);

        // distanceTo gives metres; a distance exactly equal to the limit does not count as moved.
        if(currentLocation.distanceTo(lastLocation) > BuildConfig.kDistanceMinimal){
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Math.round(40.4167754 * 1e6) stores 40416775, so positions keep about 0.1 m of
            // precision in latitude.
            prefsEditor.putLong("lastLat", Math.round(currentLocation.getLatitude() * 1e6));
            prefsEditor.putLong("lastLng", Math.round(currentLocation.getLongitude() * 1e6));
            // commit writes synchronously on the calling thread, so the new reference is saved
            // before this method returns.
            prefsEditor.commit();

            resp = true;
        }

        return resp;
    }

    //criterio de localizacao
    private final LocationListener gpsLocationListener = new LocationListener() {
        // Called back when location changes
        @Override
        public void onLocationChanged(Location location) {
            onLocationChanged(location);
        }
    };


}
