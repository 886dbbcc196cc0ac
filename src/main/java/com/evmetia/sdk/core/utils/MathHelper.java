/*
 * Static number helpers for map display: metres to feet, a latitude's Mercator value, and the
 * initial compass bearing between two geo coordinates.
 */
package com.evmetia.sdk.core.utils;

import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * Numbers for maps and distances.
 */
public class MathHelper {

    /**
     * The Double is unboxed, so a null argument throws NullPointerException.
     */
    public static double metersToFeet(Double meters) {
        return meters * 3.28084;
    }

    /**
     * The latitude's Mercator value, as map bounds use it.
     */
    public static double latRad(double latitude) {
        double sin = Math.sin(latitude * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        // The half-log is clamped to ±π before halving, so at the poles the result is ±π/2 instead
        // of infinite. 0° gives 0.
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * The initial bearing in degrees (0 to 360, 0 = north) from one geo coordinate to another.
     */
    public static double computeHeading(LocationCoordinate from, LocationCoordinate to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 returns -180 to 180 degrees. Adding 360 and taking the remainder maps that to 0 up
        // to 360, so -90 becomes 270, which is west.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
