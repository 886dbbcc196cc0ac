/*
 * Holds a route stop as an optional place plus the coordinate used for routing, both fixed at
 * construction.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;

/**
 * A stop on a route: a place, or a bare position.
 */
public class Waypoint implements Serializable {
    private final Place place;
    private final LocationCoordinate location;

    /**
     * The place must not be null, because its location is read here.
     */
    public Waypoint(Place place) {
        this.place = place;
        this.location = place.getGeoLocation();
    }

    /**
     * Leaves the place null, so callers must check getPlace before using it.
     */
    public Waypoint(LocationCoordinate location) {
        this.place = null;
        this.location = location;
    }

    public Place getPlace() {
        return place;
    }

    public LocationCoordinate getLocation() {
        return location;
    }
}
