/*
 * Fixed set of place kinds, keyed by the integer ids that the bundle's tables store. MapDao
 * converts ids with fromInt and drops those it doesn't know.
 */
package com.evmetia.sdk.data.enums;

/**
 * The kinds of places, by the ids that the map bundle uses. The image url is the key of the
 * type's offline image in images.db.
 */
public enum PlaceLocationType {
    Restroom(1),
    Cafeteria(2),
    Pharmacy(3),
    CarGarage(4),
    Entrance(5),
    Department(6),
    Registration(7),
    Shop(8),
    /**
     * The ids are not contiguous (100 follows 8), so types must be looked up by id, never by
     * ordinal.
     */
    Staff(100);

    private final int id;

    PlaceLocationType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        // For example, Shop gives "place_type_8".
        return "place_type_" + id;
    }

    /**
     * The type with this id, or null.
     */
    public static PlaceLocationType fromInt(int id) {
        for (PlaceLocationType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
