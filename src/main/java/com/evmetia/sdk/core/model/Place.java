/*
 * A serializable place record holding ids, names, two coordinates and a raw JSON config string.
 * The config getters parse that string again on every call rather than caching the result. floorId
 * and name are the only fields with setters.
 */
package com.evmetia.sdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A place of a venue: a point of interest on one floor, with its position on the indoor map
 * (scene coordinates) and on the earth (geo coordinates). Its configuration is JSON with an
 * optional description, url, urlTitle and phoneNumber.
 */
public class Place implements Serializable {
    private int id;
    private int venueId;
    private String floorId;
    private String mapId;
    private String name;
    /**
     * Boxed so it can be null: it is null after the no-argument constructor or when null is passed
     * in.
     */
    private Integer locationType;
    private boolean inside;
    private LocationCoordinate location;
    private LocationCoordinate geoLocation;
    private String imageUrl;
    private String config;
    private String preferredParkingMapId;

    /**
     * Leaves every field at its default: ids 0, inside false, and strings, coordinates and
     * locationType null.
     */
    public Place() {
    }

    public Place(int id, int venueId, String floorId, String mapId, String name, Integer locationType, boolean inside,
                 LocationCoordinate location, LocationCoordinate geoLocation, String imageUrl, String config, String preferredParkingMapId) {
        this.id = id;
        this.venueId = venueId;
        this.floorId = floorId;
        this.mapId = mapId;
        this.name = name;
        this.locationType = locationType;
        this.inside = inside;
        this.location = location;
        this.geoLocation = geoLocation;
        this.imageUrl = imageUrl;
        this.config = config;
        this.preferredParkingMapId = preferredParkingMapId;
    }

    public int getId() {
        return id;
    }

    public int getVenueID() {
        return venueId;
    }

    public String getFloorID() {
        return floorId;
    }

    public void setFloorID(String floorId) {
        this.floorId = floorId;
    }

    public String getMapID() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLocationType() {
        return locationType;
    }

    public boolean isInside() {
        return inside;
    }

    /**
     * The position on the indoor map (scene coordinates, with its layer).
     */
    public LocationCoordinate getLocation() {
        return location;
    }

    /**
     * The position on the earth (geo coordinates, with its layer).
     */
    public LocationCoordinate getGeoLocation() {
        return geoLocation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getConfig() {
        return config;
    }

    public String getPreferredParkingMapId() {
        return preferredParkingMapId;
    }

    public String getConfigDescription() {
        return configValue("description");
    }

    public String getConfigUrlTitle() {
        return configValue("urlTitle");
    }

    public String getConfigURL() {
        return configValue("url");
    }

    public String getConfigPhoneNumber() {
        return configValue("phoneNumber");
    }

    /**
     * Returns null for a null or empty config, text that isn't a JSON object, a missing key or a
     * JSON null. With config {"urlTitle":"Menu"}, getConfigUrlTitle gives "Menu" and getConfigURL
     * gives null.
     */
    private String configValue(String key) {
        if (config == null || config.isEmpty()) {
            return null;
        }
        try {
            // The string is parsed once per call, so reading four values parses it four times.
            JSONObject json = new JSONObject(config);
            return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
