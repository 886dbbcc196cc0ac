/*
 * Copies every field of a real place so a staff member can appear wherever places are listed. Only
 * the name is replaced, by the member's profile name, and the location type, by the Staff type.
 */
package com.evmetia.medinav3.data.staff.model;

import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.enums.PlaceLocationType;

/**
 * A staff member as a place of the search: at their primary place, named after them.
 */
public class StaffPlace extends Place {
    private final Staff staff;

    public StaffPlace(Staff staff, Place place) {
        super(place.getId(), place.getVenueID(), place.getFloorID(), place.getMapID(), staff.getConcatenatedProfileName(),
                PlaceLocationType.Staff.getId(), place.isInside(), place.getLocation(), place.getGeoLocation(), place.getImageUrl(),
                place.getConfig(), place.getPreferredParkingMapId());
        // Keeps the member so that a selected result can be traced back to the person.
        this.staff = staff;
    }

    public Staff getStaff() {
        return staff;
    }
}
