/*
 * Stand-in for the indoor map renderer (a 3D renderer: not rebuilt here). It draws nothing: it keeps
 * the camera, layer, markers and place names it is given, converts between geo and scene
 * coordinates with the venue's values from the map bundle, and fires the floor-change events.
 */
package com.evmetia.sdk.map.manager;

import android.view.MotionEvent;

import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.model.Marker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndoorMapManager {
    /** Camera height of the venue overview. */
    public static final double VENUE_VIEW_ALTITUDE = 400;
    private static final double METERS_PER_DEGREE = 111320.0;

    private List<Floor> floors = new ArrayList<>();
    private double originLatitude;
    private double originLongitude;
    private double metersPerUnit = 1;

    private MapEventListener mapEventListener;
    private MapInteractionEventListener mapInteractionEventListener;
    private MapFloorChangeEventListener mapFloorChangeEventListener;

    private LocationCoordinate cameraPosition = new LocationCoordinate();
    private double cameraPitch;
    private double cameraHeading;
    private int cameraLayer = -1;
    private LocationCoordinate userLocation;
    private final Map<Marker, Integer> markers = new HashMap<>();
    private final Map<String, String> placeNames = new HashMap<>();

    public IndoorMapManager() {
        cameraPosition.setUsingGeoCoordinates(false);
    }

    /**
     * Reads the map's floors (layers) and the venue's scene values from the map bundle.
     */
    public void load(int mapId) {
        MapDao dao = new MapDao(mapId);
        Venue venue = dao.getVenueByMapId(mapId);
        floors = dao.getFloorsForVenue(venue.getID());
        JSONObject scene = new JSONObject();
        try {
            scene = new JSONObject(venue.getConfig()).getJSONObject("scene");
        } catch (Exception ignored) {
            // without scene values the scene is the geo grid itself
        }
        originLatitude = scene.optDouble("originLatitude", 0);
        originLongitude = scene.optDouble("originLongitude", 0);
        metersPerUnit = scene.optDouble("metersPerUnit", 1);
    }

    public void setMapEventListener(MapEventListener listener) {
        mapEventListener = listener;
    }

    /**
     * Tells the listener the map is set up, then loaded.
     */
    public void fireLoaded() {
        if (mapEventListener != null) {
            mapEventListener.onMapSetup();
            mapEventListener.onMapLoaded();
        }
    }

    public void setMapInteractionEventListener(MapInteractionEventListener listener) {
        mapInteractionEventListener = listener;
    }

    public void setMapFloorChangeEventListener(MapFloorChangeEventListener listener) {
        mapFloorChangeEventListener = listener;
    }

    /**
     * A touch on the map view.
     */
    public void onTouch(MotionEvent event) {
        if (mapInteractionEventListener != null) {
            mapInteractionEventListener.onMapAction(event);
        }
    }

    public LocationCoordinate getCameraPosition() {
        LocationCoordinate position = new LocationCoordinate(cameraPosition);
        position.setLayerIndex(cameraLayer);
        return position;
    }

    public double getCameraHeading() {
        return cameraHeading;
    }

    public double getCameraPitch() {
        return cameraPitch;
    }

    public int getCameraLayer() {
        return cameraLayer;
    }

    public void setCamera(LocationCoordinate position, double pitch, double heading) {
        LocationCoordinate scene = position.isUsingGeoCoordinates() ? convertLatLngToScenePos(position) : position;
        setCamera(scene.getX(), scene.getY(), scene.getAltitude(), pitch, heading);
    }

    public void setCamera(double x, double y, double altitude, double pitch, double heading) {
        cameraPosition = new LocationCoordinate();
        cameraPosition.setUsingGeoCoordinates(false);
        cameraPosition.setX(x);
        cameraPosition.setY(y);
        cameraPosition.setAltitude(altitude);
        cameraPitch = pitch;
        cameraHeading = heading;
    }

    public void setCameraLayer(int layerIndex, boolean animate) {
        if (!isLayerValid(layerIndex) || layerIndex == cameraLayer) {
            return;
        }
        String from = getLayerName(cameraLayer);
        String to = getLayerName(layerIndex);
        if (mapFloorChangeEventListener != null) {
            mapFloorChangeEventListener.onBeforeFloorChange(from, to);
        }
        cameraLayer = layerIndex;
        if (mapFloorChangeEventListener != null) {
            mapFloorChangeEventListener.onAfterFloorChange(from, to);
        }
    }

    public void setCameraLayer(String layerName, boolean animate) {
        for (Floor floor : floors) {
            if (floor.getMapId().equals(layerName)) {
                setCameraLayer(floor.getLayerIndex(), animate);
            }
        }
    }

    public void animateCameraTo(LocationCoordinate position, int layerIndex) {
        animateCameraTo(position, layerIndex, cameraPitch, cameraHeading);
    }

    public void animateCameraTo(LocationCoordinate position, int layerIndex, double pitch, double heading) {
        setCameraLayer(layerIndex, true);
        LocationCoordinate scene = position.isUsingGeoCoordinates() ? convertLatLngToScenePos(position) : position;
        setCamera(scene.getX(), scene.getY(), cameraPosition.getAltitude(), pitch, heading);
    }

    /**
     * The overview of the whole venue, from above the outside layer.
     */
    public void showVenueView(boolean animate) {
        setCameraLayer(Floor.OUTSIDE_MAP_ID, animate);
        setCamera(0, 0, VENUE_VIEW_ALTITUDE, -89, 0);
    }

    public boolean isLayerValid(int layerIndex) {
        return getLayerName(layerIndex) != null;
    }

    public String getLayerName(int layerIndex) {
        for (Floor floor : floors) {
            if (floor.getLayerIndex() == layerIndex) {
                return floor.getMapId();
            }
        }
        return null;
    }

    /**
     * The layer of a position: its own when valid; else the outside for an outdoor position; else the
     * indoor floor whose altitude is nearest. -1 when the venue has none.
     */
    public int getLayerIndexFromPosition(LocationCoordinate position) {
        if (position.hasLayerIndex() && isLayerValid(position.getLayerIndex())) {
            return position.getLayerIndex();
        }
        int layer = -1;
        double best = Double.MAX_VALUE;
        for (Floor floor : floors) {
            if (floor.isOutside() != !position.isInside()) {
                continue;
            }
            double difference = Math.abs(floor.getAltitude() - position.getAltitude());
            if (difference < best) {
                best = difference;
                layer = floor.getLayerIndex();
            }
        }
        return layer;
    }

    /**
     * Sets the position's layer when it has none; true when it has a valid layer then.
     */
    public boolean updateLayerIndex(LocationCoordinate position) {
        int layer = getLayerIndexFromPosition(position);
        position.setLayerIndex(layer);
        return layer >= 0;
    }

    public LocationCoordinate convertLatLngToScenePos(LocationCoordinate geo) {
        LocationCoordinate scene = new LocationCoordinate(geo);
        scene.setUsingGeoCoordinates(false);
        scene.setX((geo.getLongitude() - originLongitude) * METERS_PER_DEGREE * Math.cos(Math.toRadians(originLatitude)) / metersPerUnit);
        scene.setY((geo.getLatitude() - originLatitude) * METERS_PER_DEGREE / metersPerUnit);
        return scene;
    }

    public LocationCoordinate convertSceneToLatLngPos(LocationCoordinate scene) {
        LocationCoordinate geo = new LocationCoordinate(scene);
        geo.setUsingGeoCoordinates(true);
        geo.setLatitude(originLatitude + scene.getY() * metersPerUnit / METERS_PER_DEGREE);
        geo.setLongitude(originLongitude + scene.getX() * metersPerUnit / (METERS_PER_DEGREE * Math.cos(Math.toRadians(originLatitude))));
        return geo;
    }

    /**
     * The heading in degrees (0 = scene north, +y) from one position to another.
     */
    public double computeHeading(LocationCoordinate from, LocationCoordinate to) {
        LocationCoordinate a = scene(from);
        LocationCoordinate b = scene(to);
        return (Math.toDegrees(Math.atan2(b.getX() - a.getX(), b.getY() - a.getY())) + 360) % 360;
    }

    public double getDistance(LocationCoordinate from, LocationCoordinate to) {
        LocationCoordinate a = scene(from);
        LocationCoordinate b = scene(to);
        return Math.hypot(b.getX() - a.getX(), b.getY() - a.getY()) * metersPerUnit;
    }

    public double getUserLocationDistanceFromCamera() {
        return userLocation == null ? 0 : getDistance(userLocation, cameraPosition);
    }

    private LocationCoordinate scene(LocationCoordinate position) {
        return position.isUsingGeoCoordinates() ? convertLatLngToScenePos(position) : position;
    }

    public LocationCoordinate getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(LocationCoordinate location) {
        userLocation = location;
    }

    public void addMarker(Marker marker, int layerIndex) {
        markers.put(marker, layerIndex);
    }

    public void setMarkerPosition(Marker marker, LocationCoordinate position, int layerIndex) {
        marker.setLocation(position);
        markers.put(marker, layerIndex);
    }

    public void animateMarkerTo(Marker marker, LocationCoordinate position, int layerIndex, double seconds) {
        setMarkerPosition(marker, position, layerIndex);
    }

    /**
     * The markers on the map, with their layers.
     */
    public Map<Marker, Integer> getMarkers() {
        return new HashMap<>(markers);
    }

    public void setPlaceName(String placeMapId, String name) {
        placeNames.put(placeMapId, name);
    }

    public String getPlaceName(String placeMapId) {
        return placeNames.get(placeMapId);
    }
}
