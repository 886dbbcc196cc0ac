/*
 * Turns rows of one map bundle's SQLite tables into model objects. Each instance is bound at
 * construction to one bundle's DbHelper, obtained through MapKit. Every public lookup builds a SQL
 * fragment and string arguments, then runs them through a private row reader for venues, floors or
 * places. Single-object lookups keep the first row, or null when there is none. Nearest-place
 * lookups load candidate places from SQL, then filter them by floor, measure and sort them in
 * memory. readPlace is public and static, so other code holding a cursor over the same place
 * columns builds Place objects the same way.
 */
package com.evmetia.sdk.data.dao;

import android.database.Cursor;

import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.map.MapKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a map bundle: venues, buildings, floors, places and place types.
 */
public class MapDao {
    /**
     * readPlace looks up each of these names with getColumnIndexOrThrow, so every name it asks for
     * except layer_index must appear here; layer_index comes from the joined floor row.
     */
    private static final String PLACE_COLUMNS = "p.id, p.venue_id, p.floor_id, p.map_id, p.name, p.location_type, p.is_inside, "
            + "p.x, p.y, p.z, p.latitude, p.longitude, p.altitude, p.image_url, p.config, p.preferred_parking_map_id, f.layer_index";
    /**
     * The place's floor_id is cast to an integer to compare it with floor.id. The LEFT JOIN keeps
     * places that have no matching floor; their layer_index is NULL, which readPlace turns into
     * -1.
     */
    private static final String PLACE_FROM = " FROM place p LEFT JOIN floor f ON f.id = CAST(p.floor_id AS INTEGER)";

    /**
     * The bundle this instance reads, fixed at construction; every query goes to it.
     */
    private final DbHelper db;

    /**
     * The bundle of the map loaded last.
     */
    public MapDao() {
        // Captures MapKit's current id once, so a later load of another map does not change which
        // bundle this instance reads.
        this(MapKit.getCurrentMapId());
    }

    public MapDao(int mapId) {
        // MapKit opens the bundle if it is not loaded yet, without changing its current map.
        db = MapKit.getMapDatabase(mapId);
    }

    /**
     * A place and its distance in metres from the location asked about.
     */
    public static class NearestPlaceInfo {
        public Place place;
        /**
         * The sort key in nearest(); getPlaceInVenueAtLocation compares it against 5.
         */
        public double distance;

        public NearestPlaceInfo(Place place, double distance) {
            this.place = place;
            this.distance = distance;
        }
    }

    public List<Venue> getVenues() {
        // Sorted by name; the column order must match the positions that venues() reads.
        return venues("SELECT id, map_id, name, config FROM venue ORDER BY name", null);
    }

    public Venue getVenue(int venueId) {
        // args() turns the id into a string argument, and first() yields null when no row matches.
        return first(venues("SELECT id, map_id, name, config FROM venue WHERE id = ?", args(venueId)));
    }

    public Venue getVenueByMapId(int mapId) {
        return first(venues("SELECT id, map_id, name, config FROM venue WHERE map_id = ?", args(mapId)));
    }

    public Building getBuilding(int buildingId) {
        final List<Building> buildings = new ArrayList<>();
        // Columns are read by position (id, venue_id, name) in the order the Building constructor
        // takes them.
        db.query("SELECT id, venue_id, name FROM building WHERE id = ?", args(buildingId), cursor -> {
            while (cursor.moveToNext()) {
                buildings.add(new Building(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)));
            }
        });
        return first(buildings);
    }

    public Floor getFloor(String floorId) {
        // The id is already a string, so it is bound as given.
        return first(floors("WHERE id = ?", new String[]{floorId}));
    }

    public List<Floor> getFloors() {
        // An empty fragment selects every floor of the bundle, still ordered by layer_index.
        return floors("", null);
    }

    public List<Floor> getFloorsForVenue(int venueId) {
        return floors("WHERE venue_id = ?", args(venueId));
    }

    public List<Floor> getFloorsForBuilding(int buildingId) {
        return floors("WHERE building_id = ?", args(buildingId));
    }

    public Floor getFloorInVenueByMapId(Integer venueId, String floorMapId) {
        return first(floors("WHERE venue_id = ? AND map_id = ?", new String[]{String.valueOf(venueId), floorMapId}));
    }

    public Floor getFloorInVenueByLayerIndex(Integer venueId, int layerIndex) {
        // Lets getPlaceInVenueAtLocation turn a location's layer index into this venue's floor.
        return first(floors("WHERE venue_id = ? AND layer_index = ?", args(venueId, layerIndex)));
    }

    public Place getPlace(int placeId) {
        // Each place fragment starts with a space because places() appends it directly after
        // PLACE_FROM.
        return first(places(" WHERE p.id = ?", args(placeId)));
    }

    public List<Place> getPlacesInVenue(Integer venueId) {
        return places(" WHERE p.venue_id = ? ORDER BY p.name", args(venueId));
    }

    public List<Place> getPlacesInVenueByLocationType(int venueId, List<PlaceLocationType> types) {
        StringBuilder in = new StringBuilder();
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(venueId));
        for (PlaceLocationType type : types) {
            // Adds one placeholder per type; for example, three types give "?, ?, ?". values
            // already starts with the venue id, so the arguments line up with the venue
            // placeholder first and then the IN list.
            in.append(in.length() == 0 ? "?" : ", ?");
            values.add(String.valueOf(type.getId()));
        }
        // With no types no place can match, so the query is skipped and an empty list is returned.
        if (types.isEmpty()) {
            return new ArrayList<>();
        }
        return places(" WHERE p.venue_id = ? AND p.location_type IN (" + in + ") ORDER BY p.name", values.toArray(new String[0]));
    }

    public Place getPlaceInVenueByMapId(Integer venueId, String placeMapId) {
        // Looks a place up by its map id, the identifier that getRouteDistance passes in as a
        // destination.
        return first(places(" WHERE p.venue_id = ? AND p.map_id = ?", new String[]{String.valueOf(venueId), placeMapId}));
    }

    /**
     * The venue's place nearest to the location on the location's layer, within 5 m, or null.
     */
    public Place getPlaceInVenueAtLocation(int venueId, LocationCoordinate location) {
        // null means no floor filter, so a location without a layer index is compared with places
        // on every floor.
        List<String> floorIds = null;
        if (location.hasLayerIndex()) {
            Floor floor = getFloorInVenueByLayerIndex(venueId, location.getLayerIndex());
            // The int floor id becomes a string because nearest() compares it with each place's
            // string floor id. If the layer has no floor in this venue, the filter is empty,
            // nothing matches and the method returns null.
            floorIds = floor == null ? Collections.emptyList() : Collections.singletonList(String.valueOf(floor.getId()));
        }
        List<NearestPlaceInfo> nearest = nearest(getPlacesInVenue(venueId), location, floorIds, 1);
        // Example: a nearest place at 4.2 is returned, one at 5.1 gives null, and exactly 5 still
        // counts.
        return nearest.isEmpty() || nearest.get(0).distance > 5 ? null : nearest.get(0).place;
    }

    /**
     * The venue's places of the given types, on the given floors (all floors for null), nearest
     * first, at most limit of them.
     */
    public List<NearestPlaceInfo> getNearestPlaceListInVenue(Integer venueId, LocationCoordinate location, List<String> floorIds,
                                                            List<PlaceLocationType> types, int limit) {
        // Types are filtered in SQL; floors are filtered and places ordered in nearest(). An empty
        // types list gives an empty result.
        return nearest(getPlacesInVenueByLocationType(venueId, types), location, floorIds, limit);
    }

    public List<PlaceLocationType> getPlaceLocationTypeList() {
        final List<PlaceLocationType> types = new ArrayList<>();
        // Ids without a matching enum constant are dropped, so the list holds only the types this
        // SDK knows, in id order.
        db.query("SELECT id FROM place_location_type ORDER BY id", null, cursor -> {
            while (cursor.moveToNext()) {
                PlaceLocationType type = PlaceLocationType.fromInt(cursor.getInt(0));
                if (type != null) {
                    types.add(type);
                }
            }
        });
        return types;
    }

    public Map<Integer, String> getPlaceLocationTypeNames() {
        return typeColumn("name");
    }

    public Map<Integer, String> getPlaceLocationTypeIcons() {
        return typeColumn("icon_url");
    }

    private Map<Integer, String> typeColumn(String column) {
        final Map<Integer, String> values = new HashMap<>();
        // The column name is concatenated into the SQL, so it must be a real column of
        // place_location_type. If two rows had the same id, the later row would overwrite the
        // earlier one in the map.
        db.query("SELECT id, " + column + " FROM place_location_type", null, cursor -> {
            while (cursor.moveToNext()) {
                values.put(cursor.getInt(0), cursor.getString(1));
            }
        });
        return values;
    }

    /**
     * Places whose floor id is not in floorIds are skipped; a null list keeps every place. Each
     * kept place is measured, the list is sorted in ascending order and then cut to limit. For
     * example, 7 places with limit 3 give the 3 closest. The cut is copied into a new list rather
     * than returned as a view of the larger one.
     */
    private static List<NearestPlaceInfo> nearest(List<Place> places, LocationCoordinate location, List<String> floorIds, int limit) {
        List<NearestPlaceInfo> result = new ArrayList<>();
        for (Place place : places) {
            if (floorIds == null || floorIds.contains(place.getFloorID())) {
                result.add(new NearestPlaceInfo(place, distance(location, place)));
            }
        }
        // Collections.sort is stable, so places at equal distance keep the name order the query
        // returned.
        Collections.sort(result, (a, b) -> Double.compare(a.distance, b.distance));
        return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /**
     * Metres between a location and a place: on the earth for geo coordinates, on the indoor map
     * for scene coordinates.
     */
    private static double distance(LocationCoordinate location, Place place) {
        // The location's own flag chooses the mode, and the place supplies its coordinate of the
        // same kind.
        if (location.isUsingGeoCoordinates()) {
            return GeoHelper.calcDistance(location, place.getGeoLocation());
        }
        LocationCoordinate scene = place.getLocation();
        // Only x and y count, not altitude or layer; for example, (0,0) to (3,4) gives 5.
        return Math.hypot(scene.getX() - location.getX(), scene.getY() - location.getY());
    }

    private List<Venue> venues(String sql, String[] args) {
        final List<Venue> venues = new ArrayList<>();
        db.query(sql, args, cursor -> {
            while (cursor.moveToNext()) {
                // The positions follow the SELECT list: id, map_id, name, config.
                venues.add(new Venue(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3)));
            }
        });
        return venues;
    }

    private List<Floor> floors(String where, String[] args) {
        final List<Floor> floors = new ArrayList<>();
        // where is placed between "FROM floor" and ORDER BY, so it must be empty or a complete
        // WHERE clause.
        db.query("SELECT id, building_id, venue_id, map_id, layer_index, name, display_label, altitude FROM floor " + where
                + " ORDER BY layer_index", args, cursor -> {
            while (cursor.moveToNext()) {
                // The positions follow the SELECT list and the order of the Floor constructor's
                // parameters.
                floors.add(new Floor(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4),
                        cursor.getString(5), cursor.getString(6), cursor.getDouble(7)));
            }
        });
        return floors;
    }

    private List<Place> places(String where, String[] args) {
        final List<Place> places = new ArrayList<>();
        db.query("SELECT " + PLACE_COLUMNS + PLACE_FROM + where, args, cursor -> {
            while (cursor.moveToNext()) {
                places.add(readPlace(cursor));
            }
        });
        return places;
    }

    /**
     * A place from a row of the place columns; the row may leave out the floor's layer index.
     */
    public static Place readPlace(Cursor cursor) {
        // getColumnIndex gives -1 when the row has no layer_index column, so rows selected without
        // the floor join can still be read. That case and a NULL value both become layer -1.
        int layerColumn = cursor.getColumnIndex("layer_index");
        int layer = layerColumn < 0 || cursor.isNull(layerColumn) ? -1 : cursor.getInt(layerColumn);
        // Only the value 1 counts as inside; any other stored value means outside.
        boolean inside = cursor.getInt(cursor.getColumnIndexOrThrow("is_inside")) == 1;
        // One row yields two coordinates: a scene one from x, y and z, and a geo one from
        // latitude, longitude and altitude.
        LocationCoordinate scene = new LocationCoordinate();
        scene.setUsingGeoCoordinates(false);
        scene.setX(cursor.getDouble(cursor.getColumnIndexOrThrow("x")));
        scene.setY(cursor.getDouble(cursor.getColumnIndexOrThrow("y")));
        scene.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("z")));
        LocationCoordinate geo = new LocationCoordinate(cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")),
                cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")));
        geo.setAltitude(cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")));
        // Both coordinates get the same layer and inside flag, so floor and indoor checks give the
        // same answer whichever one is used.
        for (LocationCoordinate coordinate : new LocationCoordinate[]{scene, geo}) {
            coordinate.setLayerIndex(layer);
            coordinate.setInside(inside);
        }
        // A NULL location_type is passed on as a null Integer rather than 0.
        int typeColumn = cursor.getColumnIndexOrThrow("location_type");
        return new Place(cursor.getInt(cursor.getColumnIndexOrThrow("id")), cursor.getInt(cursor.getColumnIndexOrThrow("venue_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("floor_id")), cursor.getString(cursor.getColumnIndexOrThrow("map_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.isNull(typeColumn) ? null : cursor.getInt(typeColumn), inside,
                scene, geo, cursor.getString(cursor.getColumnIndexOrThrow("image_url")), cursor.getString(cursor.getColumnIndexOrThrow("config")),
                cursor.getString(cursor.getColumnIndexOrThrow("preferred_parking_map_id")));
    }

    /**
     * Every value goes through String.valueOf because rawQuery takes string arguments; a null
     * value becomes the text "null".
     */
    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Lookups that can match several rows keep only the first, or give null when there is none.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
