package com.evmetia.sdk.map;

import android.content.Context;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.utils.DbHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads map bundles. The bundles ship with the app, so loading a map opens its database and no
 * map is ever downloading.
 */
public class MapKit {
    private static final Map<Integer, DbHelper> loadedMaps = new HashMap<>();
    private static Context context;
    private static int currentMapId = -1;

    public static String getMapDatabaseName(int mapId) {
        return "map-" + mapId + ".db";
    }

    /**
     * Opens the map's bundle and makes it the current map.
     */
    public static synchronized DbHelper loadMap(Context context, int mapId) {
        MapKit.context = context.getApplicationContext();
        DbHelper map = loadedMaps.get(mapId);
        if (map == null) {
            map = new DbHelper(MapKit.context, getMapDatabaseName(mapId));
            map.getReadableDatabase();
            loadedMaps.put(mapId, map);
        }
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
            int current = currentMapId;
            map = loadMap(context != null ? context : EvmetiaSdk.getInstance().getContext(), mapId);
            currentMapId = current;
        }
        return map;
    }

    public static boolean isDownloadingInBackground(int mapId) {
        return false;
    }

    public static MapInfo getMapInfoForId(int mapId) {
        return DataKit.getMapInfoForId(mapId);
    }
}
