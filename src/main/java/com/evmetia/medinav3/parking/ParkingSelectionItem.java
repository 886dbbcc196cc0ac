/*
 * A plain mutable holder for the two strings a parking level row shows. Both stay null until set,
 * and the adapter displays them as they are.
 */
package com.evmetia.medinav3.parking;

/**
 * A level of the parking picker: the building (or garage) and the level's label.
 */
public class ParkingSelectionItem {
    private String buildingName;
    private String displayLabel;

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }
}
