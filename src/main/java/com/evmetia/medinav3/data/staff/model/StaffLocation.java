/*
 * Immutable pair of a map place and whether it is the staff member's primary workplace. StaffDao
 * builds one for each Config.Location that resolves to a place, and Staff scans them for its
 * primary or inside location.
 */
package com.evmetia.medinav3.data.staff.model;

import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;

/**
 * A place where a staff member works.
 */
public class StaffLocation implements Serializable {
    private final Place place;
    private final boolean primary;

    public StaffLocation(Place place, boolean primary) {
        this.place = place;
        this.primary = primary;
    }

    public Place getPlace() {
        return place;
    }

    public boolean isPrimary() {
        return primary;
    }
}
