/*
 * Stand-in for the indoor positioning engine (beacons: a device, not rebuilt here). It senses
 * nothing: it hands on to the positioning session the fixes and zone alerts it is given.
 */
package com.evmetia.sdk.location;

import android.content.Context;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.model.RegionAlert;

public class IndoorPositioning {
    private static LocationProvider session;

    static void start(Context context, LocationProvider provider) {
        session = provider;
    }

    /**
     * An indoor fix, as the engine would report it (provider "beacon" unless set).
     */
    public static void deliver(LocationCoordinate fix) {
        if (fix.getProviderName() == null) {
            fix.setProviderName(LocationProvider.PROVIDER_BEACON);
        }
        if (session != null) {
            session.onNewLocation(fix);
        }
    }

    public static void deliver(RegionAlert alert) {
        if (session != null) {
            session.onRegionAlert(alert);
        }
    }
}
