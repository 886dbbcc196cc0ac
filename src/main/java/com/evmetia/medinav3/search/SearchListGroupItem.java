/*
 * Extends a search row, so a group can also serve as an "Indoor"/"Outdoor" header through the
 * inherited header flag and title. Otherwise it names a place type, a side and an icon, and
 * contains decides which rows fall under it.
 */
package com.evmetia.medinav3.search;

import com.evmetia.sdk.data.enums.PlaceLocationType;

/**
 * A group of the grouped search: the places of one type, inside or outside, with its icon (a URL,
 * else a drawable); or an "Indoor"/"Outdoor" header.
 */
public class SearchListGroupItem extends SearchListItem {
    private boolean inside;
    private PlaceLocationType placeType;
    private String groupTitle;
    private String iconUrl;
    /**
     * -1 means no drawable; the adapter uses the id only when it is positive.
     */
    private int iconResourceId = -1;

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public PlaceLocationType getPlaceType() {
        return placeType;
    }

    public void setPlaceType(PlaceLocationType placeType) {
        this.placeType = placeType;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    /**
     * Whether a row belongs to this group: same type, same side.
     */
    boolean contains(SearchListItem item) {
        // A header never contains rows, a header row never falls into a group, and a row without a
        // place belongs to no group; the place's int location type goes through fromInt before the
        // comparison.
        return !isSectionHeader() && !item.isSectionHeader() && item.getPlace() != null
                && PlaceLocationType.fromInt(item.getPlace().getLocationType()) == placeType && item.getPlace().isInside() == inside;
    }
}
