/*
 * Holds one search row and its optional payload: a place, a staff member, a section header title
 * or a second-level key, with a distance and unit for display. getName picks the text to show from
 * whichever payload is set.
 */
package com.evmetia.medinav3.search;

import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.sdk.core.model.Place;

/**
 * A row of the search: a place, a staff member, a first-level item of a two-level search, or a
 * section header. Its distance is infinite until measured.
 */
public class SearchListItem {
    public enum ItemType {
        PLACE,
        STAFF,
        FIRST_LEVEL_ITEM
    }

    private ItemType type;
    private Place place;
    private Staff staff;
    private boolean sectionHeader;
    private String sectionTitle;
    private String secondLevelKey;
    /**
     * Boxed, but setDistance never stores null, so readers can unbox without a null check;
     * infinity marks a row not yet measured.
     */
    private Double distance = Double.POSITIVE_INFINITY;
    private String distanceUnit;

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Staff getStaff() {
        return staff;
    }

    public void setStaff(Staff staff) {
        this.staff = staff;
    }

    public boolean isSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(boolean sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getSecondLevelKey() {
        return secondLevelKey;
    }

    public void setSecondLevelKey(String secondLevelKey) {
        this.secondLevelKey = secondLevelKey;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        // Null resets the row to unmeasured instead of storing null.
        this.distance = distance == null ? Double.POSITIVE_INFINITY : distance;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * The name the row shows and the filter matches.
     */
    public String getName() {
        // Checked in this order: a header shows its title even if a place is set, and a place wins
        // over a staff member. A row with neither gives "", which only an empty filter matches.
        return sectionHeader ? sectionTitle : place != null ? place.getName() : staff != null ? staff.getConcatenatedProfileName() : "";
    }
}
