/*
 * Formats a place's location text from its floor and that floor's building, both looked up through
 * the given MapDao.
 */
package com.evmetia.medinav3.utils;

import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;

/**
 * Place helpers.
 */
public class PlaceUtils {

    /**
     * Where the place is: "Building - Floor", or the floor alone, or "" when its floor is unknown.
     */
    public static String getPlaceAddress(MapDao dao, Place place) {
        Floor floor = place.getFloorID() == null ? null : dao.getFloor(place.getFloorID());
        if (floor == null) {
            return "";
        }
        Building building = dao.getBuilding(floor.getBuildingId());
        // E.g. building "North" and floor label "Level 2" give "North - Level 2"; with no building
        // the result is "Level 2".
        return building == null ? floor.getDisplayLabel() : building.getName() + " - " + floor.getDisplayLabel();
    }
}
