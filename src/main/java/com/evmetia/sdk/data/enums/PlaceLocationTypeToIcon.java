/*
 * Maps each place kind to the drawable name of its map icon. Lookup goes by the kind's numeric id,
 * and Default covers every id that no kind carries.
 */
package com.evmetia.sdk.data.enums;

/**
 * The map icon (a drawable name) of each place type.
 */
public enum PlaceLocationTypeToIcon {
    Restroom(PlaceLocationType.Restroom, "poi_restroom"),
    Cafeteria(PlaceLocationType.Cafeteria, "poi_cafeteria"),
    Pharmacy(PlaceLocationType.Pharmacy, "poi_pharmacy"),
    CarGarage(PlaceLocationType.CarGarage, "poi_parking"),
    Entrance(PlaceLocationType.Entrance, "poi_entrance"),
    Department(PlaceLocationType.Department, "poi_department"),
    Registration(PlaceLocationType.Registration, "poi_registration"),
    Shop(PlaceLocationType.Shop, "poi_shop"),
    Staff(PlaceLocationType.Staff, "poi_staff"),
    /**
     * Default has no type, so fromInt's loop skips it; it is reached only as the fallback.
     */
    Default(null, "pin");

    private final PlaceLocationType type;
    private final String icon;

    PlaceLocationTypeToIcon(PlaceLocationType type, String icon) {
        this.type = type;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The icon of the type with this id; Default for an unknown id.
     */
    public static PlaceLocationTypeToIcon fromInt(int id) {
        // A linear scan over all constants. For example, id 4 gives CarGarage ("poi_parking"),
        // while id 9 matches no type and gives Default ("pin").
        for (PlaceLocationTypeToIcon value : values()) {
            if (value.type != null && value.type.getId() == id) {
                return value;
            }
        }
        return Default;
    }
}
