/*
 * Collects position fixes from two sources into one stream. Android's location manager calls
 * onLocationChanged, which turns the platform Location into an outdoor LocationCoordinate. Other
 * code, such as the indoor engine, calls onNewLocation and onRegionAlert directly. Every fix first
 * updates the last-location fields and is then passed to each registered listener, in registration
 * order, on the thread that delivered it.
 */
package com.evmetia.sdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.model.RegionAlert;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The positioning session: fixes from Android's location providers (GPS, network) and from the
 * indoor positioning engine, handed on to the listeners, the last ones kept.
 */
public class LocationProvider implements LocationListener {
    public static final String PROVIDER_GPS = LocationManager.GPS_PROVIDER;
    public static final String PROVIDER_NETWORK = LocationManager.NETWORK_PROVIDER;
    public static final String PROVIDER_BEACON = "beacon";
    public static final String PROVIDER_TEST = "test";

    /**
     * Wall-clock time in milliseconds when this session object was created.
     */
    private final long sessionStartTime = System.currentTimeMillis();
    /**
     * Copy-on-write, so a listener can be added or removed while a fix is being delivered without
     * disturbing the loop in progress.
     */
    private final List<LocationKit.LocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationCoordinate lastLocation;
    /**
     * The outdoor and indoor fixes are kept apart, so the latest of each survives when the user
     * switches between them.
     */
    private LocationCoordinate lastOutsideLocation;
    private LocationCoordinate lastInsideLocation;

    /**
     * Asks Android's location providers for fixes when the app may use them.
     */
    @SuppressLint("MissingPermission")
    void start(Context context) {
        // Without fine location permission no updates are requested, and the session only gets
        // fixes pushed in through onNewLocation.
        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{PROVIDER_GPS, PROVIDER_NETWORK}) {
            // Only providers that exist on the device are requested.
            if (manager.getAllProviders().contains(provider)) {
                // Asks for at most one update per second and per metre moved, delivered on the
                // main thread.
                manager.requestLocationUpdates(provider, 1000, 1, this, Looper.getMainLooper());
            }
        }
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public LocationCoordinate getLastLocation() {
        return lastLocation;
    }

    public LocationCoordinate getLastOutsideLocation() {
        return lastOutsideLocation;
    }

    public LocationCoordinate getLastInsideLocation() {
        return lastInsideLocation;
    }

    void addListener(LocationKit.LocationListener listener) {
        // Adding the same listener twice has no effect, so each listener gets one call per fix.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(LocationKit.LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * A fix from any source: kept and handed on.
     */
    public void onNewLocation(LocationCoordinate location) {
        // The fields are set before any listener runs, so a listener that reads getLastLocation
        // sees the fix it is being told about.
        lastLocation = location;
        // The fix's own inside flag decides which of the two kept fixes it replaces.
        if (location.isInside()) {
            lastInsideLocation = location;
        } else {
            lastOutsideLocation = location;
        }
        for (LocationKit.LocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    public void onRegionAlert(RegionAlert alert) {
        for (LocationKit.LocationListener listener : listeners) {
            listener.onRegionAlert(alert);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Android fixes are always geo coordinates marked outside, so they only ever replace
        // lastOutsideLocation.
        LocationCoordinate coordinate = new LocationCoordinate(location.getLatitude(), location.getLongitude());
        coordinate.setAltitude(location.getAltitude());
        coordinate.setAccuracy(location.getAccuracy());
        coordinate.setBearing(location.getBearing());
        coordinate.setTime(location.getTime());
        coordinate.setProviderName(location.getProvider());
        coordinate.setInside(false);
        onNewLocation(coordinate);
    }

    /**
     * The Android listener interface requires these callbacks; status changes and providers being
     * enabled or disabled are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
