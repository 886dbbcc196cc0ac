/*
 * An immutable, serializable record of one floor: ids that link it to its building and venue, the
 * map id and layer index it is drawn with, a name and display label, and an altitude. isOutside is
 * its only logic.
 */
package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A floor (a layer of the indoor map) of a building. The outside is a floor too, whose map id is
 * "outside".
 */
public class Floor implements Serializable {
    public static final String OUTSIDE_MAP_ID = "outside";

    private final int id;
    private final int buildingId;
    private final int venueId;
    private final String mapId;
    private final int layerIndex;
    private final String name;
    private final String displayLabel;
    private final double altitude;

    public Floor(int id, int buildingId, int venueId, String mapId, int layerIndex, String name, String displayLabel, double altitude) {
        this.id = id;
        this.buildingId = buildingId;
        this.venueId = venueId;
        this.mapId = mapId;
        this.layerIndex = layerIndex;
        this.name = name;
        this.displayLabel = displayLabel;
        this.altitude = altitude;
    }

    /**
     * Boxes the int into an Integer, so compare two results with equals, since == compares
     * references.
     */
    public Integer getId() {
        return id;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public int getVenueId() {
        return venueId;
    }

    public String getMapId() {
        return mapId;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public String getName() {
        return name;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean isOutside() {
        // The constant comes first, so a null mapId gives false instead of throwing. The match is
        // exact and case-sensitive.
        return OUTSIDE_MAP_ID.equals(mapId);
    }
}
