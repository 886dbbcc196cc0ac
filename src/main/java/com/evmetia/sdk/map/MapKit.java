/*
 * Keeps one DbHelper per map id, opened on first use and reused afterwards, along with the id of
 * the map loaded last. loadMap opens a bundle and makes it current. getMapDatabase opens a bundle
 * if needed but restores the current id, so lookups on other maps don't change what a default
 * MapDao reads. Route distances are computed from place coordinates read through MapDao, and
 * licence lookups are passed through to DataKit. The bundle state is static and is changed only
 * under the class lock.
 */
package com.evmetia.sdk.map;

import android.content.Context;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.utils.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads map bundles. The bundles ship with the app, so loading a map opens its database and no
 * map is ever downloading.
 */
public class MapKit {
    /**
     * Opened helpers by map id; entries are never removed, so a bundle once opened stays open.
     */
    private static final Map<Integer, DbHelper> loadedMaps = new HashMap<>();
    /**
     * Application context from the latest loadMap call; getMapDatabase uses the SDK's context
     * while this is still null.
     */
    private static Context context;
    /**
     * -1 until the first loadMap.
     */
    private static int currentMapId = -1;

    public static String getMapDatabaseName(int mapId) {
        // For example, map 12 gives "map-12.db", whose creation script DbHelper reads from
        // databases/map-12.sql.
        return "map-" + mapId + ".db";
    }

    /**
     * Opens the map's bundle and makes it the current map.
     */
    public static synchronized DbHelper loadMap(Context context, int mapId) {
        // Kept so that later opens through getMapDatabase can reuse it.
        MapKit.context = context.getApplicationContext();
        DbHelper map = loadedMaps.get(mapId);
        if (map == null) {
            map = new DbHelper(MapKit.context, getMapDatabaseName(mapId));
            // Opens the database now, which runs onCreate from the asset the first time, rather
            // than waiting for the first query.
            map.getReadableDatabase();
            loadedMaps.put(mapId, map);
        }
        // Set even when the bundle was already open, so loading a map again makes it current
        // again.
        currentMapId = mapId;
        return map;
    }

    public static synchronized int getCurrentMapId() {
        return currentMapId;
    }

    /**
     * The map's bundle, opened when it was not loaded before (the current map stays).
     */
    public static synchronized DbHelper getMapDatabase(int mapId) {
        DbHelper map = loadedMaps.get(mapId);
        if (map == null) {
            // loadMap always makes the map it opens current, so the old id is saved and put back.
            // For example, with map 3 current, asking for 7 opens 7 and leaves 3 current. Calling
            // loadMap here is possible because Java's monitor lock is reentrant.
            int current = currentMapId;
            map = loadMap(context != null ? context : EvmetiaSdk.getInstance().getContext(), mapId);
            currentMapId = current;
        }
        return map;
    }

    /**
     * Measures routes from one start to several places of a map.
     */
    public interface GetRouteDistanceCallback {
        void onInit();

        void onStart();

        /**
         * The start: a LocationCoordinate (geo or scene coordinates).
         */
        Object provideStart();

        /**
         * The destinations: place map ids of the map's venue.
         */
        List<String> provideDestinations();

        /**
         * The distances in metres, one per destination (NaN for an unknown place).
         */
        void onDistanceCalculated(Object start, List<String> destinations, List<Double> distances);

        void onEnd();

        void onError(String message);
    }

    /**
     * The distance from the start to each destination, computed from their coordinates (the
     * bundle has no path network): straight lines on the earth or on the indoor map.
     */
    public static void getRouteDistance(int mapId, GetRouteDistanceCallback callback) {
        // The callbacks always run in this order on the calling thread: onInit, onStart,
        // provideStart, then provideDestinations, onDistanceCalculated and onEnd.
        callback.onInit();
        callback.onStart();
        Object start = callback.provideStart();
        // A null or non-LocationCoordinate start ends with onError and then onEnd;
        // provideDestinations is never called.
        if (!(start instanceof LocationCoordinate)) {
            callback.onError("No start location");
            callback.onEnd();
            return;
        }
        LocationCoordinate from = (LocationCoordinate) start;
        MapDao dao = new MapDao(mapId);
        // The venue is found by its map_id column; when none matches, every destination gets NaN.
        Venue venue = dao.getVenueByMapId(mapId);
        List<String> destinations = callback.provideDestinations();
        List<Double> distances = new ArrayList<>();
        // Distances are added in destination order, so entry i of distances belongs to entry i of
        // destinations.
        for (String destination : destinations) {
            Place place = venue == null ? null : dao.getPlaceInVenueByMapId(venue.getID(), destination);
            if (place == null) {
                distances.add(Double.NaN);
            } else if (from.isUsingGeoCoordinates()) {
                distances.add(GeoHelper.calcDistance(from, place.getGeoLocation()));
            } else {
                // Only x and y count; for example, a start at (1,1) and a place at (4,5) give 5,
                // whatever their layers or altitudes.
                distances.add(Math.hypot(place.getLocation().getX() - from.getX(), place.getLocation().getY() - from.getY()));
            }
        }
        callback.onDistanceCalculated(start, destinations, distances);
        callback.onEnd();
    }

    public static boolean isDownloadingInBackground(int mapId) {
        return false;
    }

    public static MapInfo getMapInfoForId(int mapId) {
        return DataKit.getMapInfoForId(mapId);
    }
}
