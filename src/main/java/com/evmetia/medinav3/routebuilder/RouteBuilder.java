/*
 * Callers set a start and a destination, may add waypoints and a mode, and then call build. build
 * lines up the start, the waypoints in list order and the destination, each paired with its map
 * id, and makes one leg per consecutive pair. A pair with both ends inside, when a venue is
 * selected, becomes an indoor walking leg with a Start step, an optional floor-change step and an
 * Arrive step. Any other pair becomes an outdoor leg with only Start and Arrive.
 */
package com.evmetia.medinav3.routebuilder;

import android.content.Context;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.model.Waypoint;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a route from a start to a destination through waypoints (parking, the saved car,
 * registration): a leg between each two points, inside the selected venue when both are inside,
 * else outdoors by the transport mode (walking for short distances when none is set).
 */
public class RouteBuilder {
    /** Outdoor legs up to this length are walked when no mode is set. */
    public static final double WALKING_DISTANCE_METERS = 800;

    /**
     * A raw coordinate or a null place leaves startMapId null, and a null start makes build return
     * null.
     */
    private LocationCoordinate start;
    private String startMapId;
    private LocationCoordinate destination;
    private String destinationMapId;
    /**
     * Order matters: legs follow this list, and addParkingWaypoint puts the garage at the front.
     */
    private final List<Waypoint> waypoints = new ArrayList<>();
    /**
     * Null means each outdoor leg picks walking or driving by its own length.
     */
    private String mode;

    public void addStart(Place place) {
        start = place == null ? null : place.getGeoLocation();
        startMapId = place == null ? null : place.getMapID();
    }

    public void addStart(LocationCoordinate location) {
        start = location;
        startMapId = null;
    }

    public void addDestination(Place place) {
        destination = place == null ? null : place.getGeoLocation();
        destinationMapId = place == null ? null : place.getMapID();
    }

    public void addDestination(LocationCoordinate location) {
        destination = location;
        destinationMapId = null;
    }

    public void addWaypointList(List<Waypoint> list) {
        if (list != null) {
            waypoints.addAll(list);
        }
    }

    /**
     * Adds the registration desk that the place's configuration names (registrationMapId) as a
     * stop, when it names one.
     */
    public void addRegistrationWaypoint(Context context, Place place) {
        if (place == null || place.getConfig() == null) {
            return;
        }
        try {
            // With a null fallback, a missing key gives null and no lookup is made.
            String registrationMapId = new JSONObject(place.getConfig()).optString("registrationMapId", null);
            Place registration = registrationMapId == null ? null
                    : new MapDao(App.helper().getSelectedMapId()).getPlaceInVenueByMapId(place.getVenueID(), registrationMapId);
            if (registration != null) {
                waypoints.add(new Waypoint(registration));
            }
        } catch (org.json.JSONException ignored) {
            // a place without a readable configuration has no registration desk
        }
    }

    /**
     * Adds the venue's default garage as a stop.
     */
    public void addParkingWaypoint() {
        Place parking = App.helper().getDefaultParkingPlace();
        if (parking != null) {
            // Inserted at index 0 so the garage is the first stop after the start, before
            // registration or any other waypoint.
            waypoints.add(0, new Waypoint(parking));
        }
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The route, or null without a start or a destination.
     */
    public RouteEx build() {
        // Both ends are needed; waypoints alone never make a route.
        if (start == null || destination == null) {
            return null;
        }
        List<LocationCoordinate> points = new ArrayList<>();
        List<String> mapIds = new ArrayList<>();
        points.add(start);
        mapIds.add(startMapId);
        for (Waypoint waypoint : waypoints) {
            points.add(waypoint.getLocation());
            // A waypoint without a place carries a null map id.
            mapIds.add(waypoint.getPlace() == null ? null : waypoint.getPlace().getMapID());
        }
        points.add(destination);
        mapIds.add(destinationMapId);

        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        Venue venue = App.helper().getSelectedVenue();
        RouteEx route = new RouteEx();
        // n points give n-1 legs; for example, a start, two waypoints and a destination give three
        // legs.
        for (int i = 0; i + 1 < points.size(); i++) {
            LocationCoordinate from = points.get(i);
            LocationCoordinate to = points.get(i + 1);
            double distance = GeoHelper.calcDistance(from, to);
            RouteLeg leg;
            // Without a selected venue, even an inside-to-inside pair falls to the outdoor branch.
            if (from.isInside() && to.isInside() && venue != null) {
                leg = new RouteLeg(venue.getID(), venue, from, mapIds.get(i), to, mapIds.get(i + 1), "walking", null);
                leg.getSteps().add(new RouteStep(ManeuverTypeEnum.START, "Start", from, 0));
                Floor fromFloor = dao.getFloorInVenueByLayerIndex(venue.getID(), from.getLayerIndex());
                Floor toFloor = dao.getFloorInVenueByLayerIndex(venue.getID(), to.getLayerIndex());
                // The floor step is added only when both layer indexes resolve to floors with
                // different ids.
                if (fromFloor != null && toFloor != null && !fromFloor.getId().equals(toFloor.getId())) {
                    // Up when the target floor is higher by altitude or by layer index; for
                    // example, equal altitudes with layers 1 to 3 give GO_UP.
                    boolean up = toFloor.getAltitude() > fromFloor.getAltitude() || toFloor.getLayerIndex() > fromFloor.getLayerIndex();
                    leg.getSteps().add(new RouteStep(up ? ManeuverTypeEnum.GO_UP : ManeuverTypeEnum.GO_DOWN,
                            (up ? "Go up to " : "Go down to ") + toFloor.getName(), from, 0));
                }
                // The Arrive step carries the distance from calcDistance between the leg's two
                // ends.
                leg.getSteps().add(new RouteStep(ManeuverTypeEnum.END, "Arrive", to, distance));
            } else {
                // A set mode always wins; otherwise 800 m or less is walked and more is driven, so
                // 650 m gives walking and 1200 m gives driving.
                String legMode = mode != null ? mode : distance <= WALKING_DISTANCE_METERS ? "walking" : "driving";
                leg = new RouteLeg(RouteLeg.OUTDOOR, null, from, mapIds.get(i), to, mapIds.get(i + 1), legMode, null);
                leg.getSteps().add(new RouteStep(ManeuverTypeEnum.START, "Start", from, 0));
                leg.getSteps().add(new RouteStep(ManeuverTypeEnum.END, "Arrive", to, distance));
            }
            route.getLegList().add(leg);
        }
        return route;
    }
}
