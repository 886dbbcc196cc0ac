/*
 * Describes one leg of a route as fixed data: campus id, venue, start and destination with their
 * map ids, mode and waypoints. The step list stays mutable for whoever builds the steps. A campus
 * id equal to OUTDOOR marks an outdoor leg, which RouteEx uses to choose the map mode.
 */
package com.evmetia.medinav3.routebuilder;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.model.Waypoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One part of a route: inside a venue (its campus id and the start and destination places' map
 * ids) or outdoors (campus id -1), by one mode, from a start to a destination through waypoints,
 * with its steps.
 */
public class RouteLeg implements Serializable {
    /**
     * Sentinel campus id for outdoor legs; isOutdoor treats every other value as indoor.
     */
    public static final int OUTDOOR = -1;

    private final int campusId;
    private final Venue venue;
    private final LocationCoordinate start;
    private final LocationCoordinate destination;
    private final String startMapId;
    private final String destinationMapId;
    private final String modalityType;
    private final List<Waypoint> waypointList;
    /**
     * Starts empty and is filled through getSteps, which hands out this list itself.
     */
    private final List<RouteStep> steps = new ArrayList<>();

    public RouteLeg(int campusId, Venue venue, LocationCoordinate start, String startMapId, LocationCoordinate destination,
                    String destinationMapId, String modalityType, List<Waypoint> waypointList) {
        this.campusId = campusId;
        this.venue = venue;
        this.start = start;
        this.startMapId = startMapId;
        this.destination = destination;
        this.destinationMapId = destinationMapId;
        this.modalityType = modalityType;
        // Copies the caller's list so later changes to it do not reach the leg; null becomes an
        // empty list, so getWaypointList never returns null.
        this.waypointList = waypointList == null ? new ArrayList<>() : new ArrayList<>(waypointList);
    }

    public int getCampusId() {
        return campusId;
    }

    public Venue getVenue() {
        return venue;
    }

    public LocationCoordinate getStart() {
        return start;
    }

    public LocationCoordinate getDestination() {
        return destination;
    }

    public String getStartMapId() {
        return startMapId;
    }

    public String getDestinationMapId() {
        return destinationMapId;
    }

    public String getModalityType() {
        return modalityType;
    }

    public List<Waypoint> getWaypointList() {
        return waypointList;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public boolean isOutdoor() {
        return campusId == OUTDOOR;
    }
}
