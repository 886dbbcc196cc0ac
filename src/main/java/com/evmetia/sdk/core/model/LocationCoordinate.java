/*
 * A mutable, serializable position that keeps geo fields (latitude, longitude) and scene fields
 * (x, y) side by side. usingGeoCoordinates chooses which pair the combined getters, hasLocation,
 * equalTo and toString read. The no-argument constructor gives a geo coordinate at 0,0 with no
 * layer. The copy constructor duplicates every field, so changing a copy never changes the
 * original.
 */
package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A position, as geo coordinates (latitude, longitude, altitude in metres) or as scene coordinates
 * of the indoor map (x, y, altitude), with the layer (floor) it is on and where it came from.
 */
public class LocationCoordinate implements Serializable {
    private double latitude;
    private double longitude;
    private double altitude;
    private double x;
    private double y;
    private double bearing;
    private double pitch;
    private float accuracy;
    private long time;
    private String providerName;
    /**
     * -1 means no layer, and hasLayerIndex treats any negative value as none.
     */
    private int layerIndex = -1;
    private boolean inside;
    /**
     * True by default, so a coordinate built from latitude and longitude reads as geo with no
     * further setup. Set it to false after setting x and y to use scene coordinates.
     */
    private boolean usingGeoCoordinates = true;
    private boolean mems;
    private String details;

    public LocationCoordinate() {
    }

    public LocationCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocationCoordinate(LocationCoordinate other) {
        latitude = other.latitude;
        longitude = other.longitude;
        altitude = other.altitude;
        x = other.x;
        y = other.y;
        bearing = other.bearing;
        pitch = other.pitch;
        accuracy = other.accuracy;
        time = other.time;
        providerName = other.providerName;
        layerIndex = other.layerIndex;
        inside = other.inside;
        usingGeoCoordinates = other.usingGeoCoordinates;
        mems = other.mems;
        details = other.details;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * The latitude for geo coordinates, y for scene coordinates.
     */
    public double getLatitudeOrY() {
        return usingGeoCoordinates ? latitude : y;
    }

    /**
     * The longitude for geo coordinates, x for scene coordinates.
     */
    public double getLongitudeOrX() {
        return usingGeoCoordinates ? longitude : x;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public boolean hasLayerIndex() {
        return layerIndex >= 0;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public boolean isUsingGeoCoordinates() {
        return usingGeoCoordinates;
    }

    public boolean getUsingGeoCoordinates() {
        return usingGeoCoordinates;
    }

    public void setUsingGeoCoordinates(boolean usingGeoCoordinates) {
        this.usingGeoCoordinates = usingGeoCoordinates;
    }

    public boolean hasLocation() {
        // Only the active pair counts, and only an exact zero is treated as unset. A geo point at
        // 0,0 reports no location, while latitude 0 with longitude 12.5 does.
        return usingGeoCoordinates ? latitude != 0 || longitude != 0 : x != 0 || y != 0;
    }

    public boolean getMems() {
        return mems;
    }

    public void setMems(boolean mems) {
        this.mems = mems;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * Same position on the same layer.
     */
    public boolean equalTo(LocationCoordinate other) {
        // Uses exact double comparison and checks only the active pair, altitude, layer and mode.
        // Two coordinates that differ only in the inactive pair, bearing, accuracy, time or
        // provider count as equal. Values computed slightly differently do not: 0.1+0.2 against
        // 0.3 gives false.
        return other != null && usingGeoCoordinates == other.usingGeoCoordinates && layerIndex == other.layerIndex
                && getLatitudeOrY() == other.getLatitudeOrY() && getLongitudeOrX() == other.getLongitudeOrX()
                && altitude == other.altitude;
    }

    @Override
    public String toString() {
        // For example, a geo coordinate at 51.5, -0.12, altitude 0, layer 2, provider "gps" prints
        // "geo(51.5, -0.12, 0.0, layer 2, gps)". The provider part is left out when providerName
        // is null.
        return (usingGeoCoordinates ? "geo(" : "scene(") + getLatitudeOrY() + ", " + getLongitudeOrX() + ", " + altitude
                + ", layer " + layerIndex + (providerName == null ? "" : ", " + providerName) + ")";
    }
}
