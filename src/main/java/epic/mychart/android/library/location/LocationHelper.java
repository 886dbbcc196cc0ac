/*
 * Answers whether device location is on and starts passive position monitoring for appointment
 * arrival, using the platform LocationManager. One shared instance is kept per application
 * context. requestLocationSettings reports the location state to a callback at once, and
 * startMonitoring registers a passive listener a single time, guarded by the monitoring flag, once
 * arrival is enabled and fine location is granted.
 */
package epic.mychart.android.library.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.location.LocationManagerCompat;

import epic.mychart.android.library.location.interfaces.LocationRequestCallback;
import epic.mychart.android.library.utilities.ArrivalSettings;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * The device's location for appointment arrival, through the platform's location manager (this
 * build carries no Play services location): whether location is on, and the monitoring of where
 * the device is once the patient turned arrival on.
 */
public class LocationHelper {
    /** How often, at most, and after how many metres monitoring hears of a new position. */
    private static final long MONITORING_INTERVAL_MS = 60_000;
    /**
     * Together with the 60,000 ms interval, this means at most one update a minute, and none for
     * moves under 50 metres.
     */
    private static final float MONITORING_DISTANCE_M = 50;

    /**
     * Shared while callers pass the same application context and rebuilt when a different one is
     * passed; getInstance guards it with the class lock.
     */
    private static LocationHelper instance;

    private final Context context;
    private final LocationManager locationManager;
    private boolean monitoring;

    /**
     * Its callbacks are empty: what counts is that the listener is registered, and the positions
     * themselves are not used here.
     */
    private final LocationListener monitoringListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // the passive provider keeps the device's last position current for the platform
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

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        // Compares the stored application context by identity with the caller's application
        // context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Tells the callback whether the device's location is on. Without Play services there is no
     * in-app resolution, so location that is off is reported as disabled.
     */
    public void requestLocationSettings(LocationRequestCallback callback) {
        // A missing LocationManager counts as location off; the answer comes synchronously, and
        // onResolutionRequired is never called from here.
        if (locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)) {
            callback.onLocationEnabled();
        } else {
            callback.onLocationDisabled();
        }
    }

    /**
     * Starts following the device's position while arrival is on and fine location is granted;
     * positions come passively, from what other apps and the system ask for.
     */
    @SuppressLint("MissingPermission")
    public synchronized void startMonitoring() {
        // Each failed check returns quietly and leaves monitoring false, so a later call, made
        // after arrival is enabled or permission is granted, can still start it.
        if (monitoring || locationManager == null || !ArrivalSettings.isArrivalEnabled()
                || !PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MONITORING_INTERVAL_MS, MONITORING_DISTANCE_M,
                monitoringListener);
        // Set only after registering, so repeated calls never register the listener twice.
        monitoring = true;
    }
}
