/*
 * Answers location questions for the rest of the module from the SDK's LocationKit provider, the
 * current activity and the selected map's data: which provider made a fix, which last fix is
 * recent enough, and which venue, garage or building a fix falls in. Venue and garage lookups read
 * JSON from each item's config and skip items whose config does not parse.
 */
package com.evmetia.medinav3.utils;

import android.app.Activity;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.LocationProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Location helpers: where fixes come from, the last fix, and the venue of a fix.
 */
public class LocationUtils {
    /**
     * A fix older than this is not "last" any more.
     */
    public static final long MAX_LOCATION_AGE_MS = 5 * 60 * 1000;
    /**
     * A fix within this distance of a venue's location is at that venue.
     */
    public static final double VENUE_RADIUS_METERS = 1000;

    /**
     * The location must not be null, here and in the three provider checks below.
     */
    public static boolean isNetworkLocation(LocationCoordinate location) {
        return LocationProvider.PROVIDER_NETWORK.equals(location.getProviderName());
    }

    public static boolean isGPSLocation(LocationCoordinate location) {
        return LocationProvider.PROVIDER_GPS.equals(location.getProviderName());
    }

    public static boolean isBeaconLocation(LocationCoordinate location) {
        return LocationProvider.PROVIDER_BEACON.equals(location.getProviderName());
    }

    public static boolean isTestLocation(LocationCoordinate location) {
        return LocationProvider.PROVIDER_TEST.equals(location.getProviderName());
    }

    /**
     * The screen's last fix, else the session's; null when there is none.
     */
    public static LocationCoordinate getLastLocation(Activity activity) {
        // The activity's own fix wins only when it is non-null. Otherwise, and for activities of
        // other types, the provider's last fix is used, which is null when no provider exists.
        if (activity instanceof BaseLocationAwareActivity && ((BaseLocationAwareActivity) activity).getLastLocation() != null) {
            return ((BaseLocationAwareActivity) activity).getLastLocation();
        }
        return LocationKit.getLocationProvider() == null ? null : LocationKit.getLocationProvider().getLastLocation();
    }

    /**
     * The last fix when it is recent and indoor (on site) for indoor, outdoor otherwise; else null.
     */
    public static LocationCoordinate getLastLocation(Activity activity, boolean indoor) {
        LocationCoordinate last = getLastLocation(activity);
        if (last == null || last.isInside() != indoor) {
            return null;
        }
        // MAX_LOCATION_AGE_MS is 5 × 60 × 1000 = 300000 ms, so a fix taken 200 s ago passes and
        // one from 400 s ago gives null. A time of 0 skips the age test and keeps the fix.
        return last.getTime() == 0 || System.currentTimeMillis() - last.getTime() <= MAX_LOCATION_AGE_MS ? last : null;
    }

    /**
     * A GPS fix is used only while there is no recent indoor fix.
     */
    public static boolean shouldUseGPSLocation(Activity activity, LocationCoordinate location) {
        LocationCoordinate indoor = LocationKit.getLocationProvider() == null ? null : LocationKit.getLocationProvider().getLastInsideLocation();
        // Only the GPS fix's time is compared with the last indoor fix: 301 s after the indoor fix
        // the GPS fix is used, and at exactly 300 s it is not.
        return indoor == null || location.getTime() - indoor.getTime() > MAX_LOCATION_AGE_MS;
    }

    /**
     * The last fix from Android's providers (GPS or network), or null.
     */
    public static LocationCoordinate getLastLocationFromAndroidProvider() {
        return LocationKit.getLocationProvider() == null ? null : LocationKit.getLocationProvider().getLastOutsideLocation();
    }

    /**
     * The selected map's venue whose configured locations lie within VENUE_RADIUS_METERS of the fix
     * (geo coordinates), the nearest one; null when none does.
     */
    public static Venue getLocationVenue(LocationCoordinate location) {
        Venue found = null;
        // Starting at the radius means only points within 1000 m count. Each closer point lowers
        // the bar, so the venue with the nearest point wins: A at 800 m and B at 300 m gives B.
        // When distances are equal, the later point wins because of the <=.
        double best = VENUE_RADIUS_METERS;
        for (Venue venue : new MapDao(App.helper().getSelectedMapId()).getVenues()) {
            try {
                // The config is read as {"locations": [{"lat": ..., "lng": ...}]}; a missing array
                // skips the venue.
                JSONArray locations = new JSONObject(venue.getConfig()).optJSONArray("locations");
                for (int i = 0; locations != null && i < locations.length(); i++) {
                    JSONObject point = locations.getJSONObject(i);
                    // A point missing lat or lng throws and ends this venue's loop, but any match
                    // from its earlier points stands.
                    double distance = GeoHelper.calcDistance(location, new LocationCoordinate(point.getDouble("lat"), point.getDouble("lng")));
                    if (distance <= best) {
                        best = distance;
                        found = venue;
                    }
                }
            } catch (Exception ignored) {
                // a venue without locations is never detected
            }
        }
        return found;
    }

    /**
     * Whether the location (geo coordinates) lies in one of the venue's garage outlines.
     */
    public static boolean isLocationInsideParkingGeoFence(LocationCoordinate location) {
        return getGeoFenceParkingFromLocation(location) != null;
    }

    /**
     * The venue's garage whose outline (its configuration's "geofence") holds the location, or
     * null.
     */
    public static Place getGeoFenceParkingFromLocation(LocationCoordinate location) {
        // Only fixes in geo coordinates are tested against the outlines.
        if (location == null || !location.isUsingGeoCoordinates()) {
            return null;
        }
        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        // Returns the first garage of the selected venue whose outline holds the point; a garage
        // with no config or no "geofence" array is passed over.
        for (Place garage : dao.getPlacesInVenueByLocationType(App.helper().getSelectedVenue().getID(),
                java.util.Collections.singletonList(PlaceLocationType.CarGarage))) {
            try {
                JSONArray outline = garage.getConfig() == null ? null : new JSONObject(garage.getConfig()).optJSONArray("geofence");
                if (outline != null && GeoHelper.isInside(location, GeoHelper.parseJSONGeofence(outline))) {
                    return garage;
                }
            } catch (org.json.JSONException ignored) {
                // a garage without a readable outline holds nothing
            }
        }
        return null;
    }

    /**
     * The building of the floor on the location's layer, or null.
     */
    public static Building getLocationBuilding(LocationCoordinate location) {
        if (location == null || !location.hasLayerIndex()) {
            return null;
        }
        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        // Maps the layer index to a floor of the selected venue, then that floor to its building;
        // either lookup may give null.
        Floor floor = dao.getFloorInVenueByLayerIndex(App.helper().getSelectedVenue().getID(), location.getLayerIndex());
        return floor == null ? null : dao.getBuilding(floor.getBuildingId());
    }
}
