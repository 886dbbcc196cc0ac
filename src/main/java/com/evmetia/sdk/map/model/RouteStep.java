/*
 * Holds one navigation instruction as four values fixed at construction, with getters and no
 * setters, so a step never changes once built. Serializing a step also serializes its maneuver and
 * coordinate; the enum always can be, and the coordinate type must be as well.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;

import java.io.Serializable;

/**
 * One instruction of a route: the maneuver, its text, where it starts and how far it goes (metres).
 */
public class RouteStep implements Serializable {
    private final ManeuverTypeEnum maneuver;
    private final String instruction;
    private final LocationCoordinate location;
    private final double distance;

    /**
     * Stores the arguments as given, with no checks, so nulls and negative distances pass straight
     * through to the getters.
     */
    public RouteStep(ManeuverTypeEnum maneuver, String instruction, LocationCoordinate location, double distance) {
        this.maneuver = maneuver;
        this.instruction = instruction;
        this.location = location;
        this.distance = distance;
    }

    public ManeuverTypeEnum getManeuver() {
        return maneuver;
    }

    public String getInstruction() {
        return instruction;
    }

    public LocationCoordinate getLocation() {
        return location;
    }

    public double getDistance() {
        return distance;
    }
}
