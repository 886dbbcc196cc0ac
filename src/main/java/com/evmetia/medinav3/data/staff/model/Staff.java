/*
 * Immutable record of one staff row, plus a mutable list of work locations that StaffDao fills
 * after reading config. The location lookups scan that list in order, so their answers depend on
 * setLocations having been called first.
 */
package com.evmetia.medinav3.data.staff.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A staff member of a venue, with the places where they work once looked up.
 */
public class Staff implements Serializable {
    private final int id;
    private final int venueId;
    private final String firstName;
    private final String lastName;
    private final String title;
    private final String config;
    /**
     * Starts empty, so the lookups return null before any locations are set.
     */
    private List<StaffLocation> locations = new ArrayList<>();

    public Staff(int id, int venueId, String firstName, String lastName, String title, String config) {
        this.id = id;
        this.venueId = venueId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.title = title;
        this.config = config;
    }

    public int getId() {
        return id;
    }

    public int getVenueId() {
        return venueId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "First Last, Title", or without the title when it has none.
     */
    public String getConcatenatedProfileName() {
        // Example: "Ann" and "Lee" with title "RN" give "Ann Lee, RN"; an empty first name gives
        // "Lee" once trimmed.
        String name = (firstName + " " + lastName).trim();
        return title == null || title.isEmpty() ? name : name + ", " + title;
    }

    public String getConfig() {
        return config;
    }

    public List<StaffLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<StaffLocation> locations) {
        this.locations = locations;
    }

    /**
     * Returns the first location marked primary, in list order, or null when none is.
     */
    public StaffLocation getPrimaryLocation() {
        for (StaffLocation location : locations) {
            if (location.isPrimary()) {
                return location;
            }
        }
        return null;
    }

    /**
     * The first of their places that is inside, or null.
     */
    public StaffLocation getInsideLocation() {
        for (StaffLocation location : locations) {
            if (location.getPlace() != null && location.getPlace().isInside()) {
                return location;
            }
        }
        return null;
    }
}
