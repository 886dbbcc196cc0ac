/*
 * Stores the parked car's coordinate and garage in preferences as Gson JSON under the two keys,
 * through SharedPreferencesUtils. Also finds a garage floor on a given layer from the selected
 * venue's map data.
 */
package com.evmetia.medinav3.utils;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;

import java.util.Collections;

/**
 * The saved car: its position and garage, kept in preferences.
 */
public class ParkingUtils {
    public static final String SAVED_CAR_LOCATION = "saved_car_location";
    public static final String SAVED_CAR_PLACE = "saved_car_place";

    public static void saveCarLocation(LocationCoordinate location) {
        SharedPreferencesUtils.saveToPreferences(App.get(), SAVED_CAR_LOCATION, location);
    }

    public static void removeSavedCarLocation() {
        // A null value makes saveToPreferences remove the key rather than store "null".
        SharedPreferencesUtils.saveToPreferences(App.get(), SAVED_CAR_LOCATION, null);
    }

    public static void saveCarPlace(Place place) {
        SharedPreferencesUtils.saveToPreferences(App.get(), SAVED_CAR_PLACE, place);
    }

    public static Place getSavedCarPlace() {
        // Null when nothing was saved under the key.
        return (Place) SharedPreferencesUtils.getFromPreferences(App.get(), SAVED_CAR_PLACE, Place.class);
    }

    /**
     * The floor, among those of the venue's garages, on the location's layer, or null.
     */
    public static Floor getNearestParkingLevel(LocationCoordinate location) {
        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        Integer venueId = App.helper().getSelectedVenue().getID();
        // Returns the first garage floor whose layer index equals the location's and skips garages
        // whose floor is not found. When several garages share a layer, the loop's order decides
        // which floor is returned.
        for (Place garage : dao.getPlacesInVenueByLocationType(venueId, Collections.singletonList(PlaceLocationType.CarGarage))) {
            Floor floor = dao.getFloor(garage.getFloorID());
            if (floor != null && floor.getLayerIndex() == location.getLayerIndex()) {
                return floor;
            }
        }
        return null;
    }
}
