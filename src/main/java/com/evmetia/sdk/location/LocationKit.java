/*
 * Static entry point for positioning. The first start or listener registration creates one
 * LocationProvider, asks Android for fixes and hands that same provider to the indoor positioning
 * engine, so both sources feed one listener list. Later calls reuse the provider.
 */
package com.evmetia.sdk.location;

import android.content.Context;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.model.RegionAlert;

/**
 * The SDK's positioning: one session that merges Android's fixes with the indoor positioning
 * engine's fixes and zone alerts, for the listeners that the screens add.
 */
public class LocationKit {
    /**
     * Set once, under start's lock, and never cleared.
     */
    private static LocationProvider provider;

    public interface LocationListener {
        void onLocationChanged(LocationCoordinate location);

        void onRegionAlert(RegionAlert regionAlert);
    }

    /**
     * The positioning session, or null before start.
     */
    public static LocationProvider getLocationProvider() {
        return provider;
    }

    /**
     * Starts the session once: Android's providers and the indoor positioning engine.
     */
    public static synchronized void start(Context context) {
        if (provider == null) {
            provider = new LocationProvider();
            provider.start(context.getApplicationContext());
            IndoorPositioning.start(context.getApplicationContext(), provider);
        }
    }

    public static void addLocationListener(Context context, LocationListener listener) {
        // Starts the session if needed, so a listener is never added to a null provider.
        start(context);
        provider.addListener(listener);
    }

    public static void removeLocationListener(LocationListener listener) {
        // Before start there is no session to remove a listener from.
        if (provider != null) {
            provider.removeListener(listener);
        }
    }
}
