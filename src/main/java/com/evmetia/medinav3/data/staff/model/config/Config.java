/*
 * Gson model of a staff member's config JSON: a locations array whose items carry placeMapId and
 * primary.
 */
package com.evmetia.medinav3.data.staff.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A staff member's configuration: the places where they work, one of them primary.
 */
public class Config implements Serializable {
    @SerializedName("locations")
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * One entry. A missing primary key leaves it false, and StaffDao drops entries whose
     * placeMapId is not found on the selected map.
     */
    public static class Location implements Serializable {
        @SerializedName("placeMapId")
        private String placeMapId;
        @SerializedName("primary")
        private boolean primary;

        public String getPlaceMapId() {
            return placeMapId;
        }

        public boolean isPrimary() {
            return primary;
        }
    }
}
