/*
 * Static geometry on geo coordinates: parsing a geofence outline from JSON, haversine distance on
 * a sphere of the earth's mean radius, and a point-in-polygon test. All three read only latitude
 * and longitude and ignore usingGeoCoordinates, x, y and layer.
 */
package com.evmetia.sdk.core.utils;

import com.evmetia.sdk.core.model.LocationCoordinate;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry on the earth's surface.
 */
public class GeoHelper {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    /**
     * A geofence's outline from [[lat, lng], ...].
     */
    public static List<LocationCoordinate> parseJSONGeofence(JSONArray geofence) throws JSONException {
        // Index 0 is read as latitude and index 1 as longitude, and extra entries are ignored. A
        // point with fewer than two numbers throws JSONException, and an empty array gives an
        // empty outline.
        List<LocationCoordinate> outline = new ArrayList<>();
        for (int i = 0; i < geofence.length(); i++) {
            JSONArray point = geofence.getJSONArray(i);
            outline.add(new LocationCoordinate(point.getDouble(0), point.getDouble(1)));
        }
        return outline;
    }

    /**
     * The great-circle distance in metres between two geo coordinates.
     */
    public static double calcDistance(LocationCoordinate from, LocationCoordinate to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        // Haversine formula: a is the squared half-chord between the points. Two points one degree
        // of latitude apart give about 111,195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, …) stops rounding from pushing asin's argument above 1 for nearly opposite points
        // on the globe.
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Whether a geo coordinate lies inside the outline (ray casting).
     */
    public static boolean isInside(LocationCoordinate point, List<LocationCoordinate> outline) {
        boolean inside = false;
        // j starts at the last vertex and then trails i by one, so the edge from the last point
        // back to the first is also tested and the outline needs no repeated closing point.
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            LocationCoordinate a = outline.get(i);
            LocationCoordinate b = outline.get(j);
            // An edge counts when it straddles the point's latitude and crosses that latitude east
            // of the point, and an odd number of crossings means inside. The straddle test also
            // rules out edges of equal latitude, so the division never divides by zero. A point
            // exactly on an edge may land on either side.
            if ((a.getLatitude() > point.getLatitude()) != (b.getLatitude() > point.getLatitude())
                    && point.getLongitude() < (b.getLongitude() - a.getLongitude()) * (point.getLatitude() - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
