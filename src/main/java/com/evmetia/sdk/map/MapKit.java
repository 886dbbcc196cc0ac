package com.evmetia.sdk.map;

import android.content.Context;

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

    public static String getMapDatabaseName(int mapId) {
        return "map-" + mapId + ".db";
    }

    public static synchronized DbHelper loadMap(Context context, int mapId) {
        DbHelper map = loadedMaps.get(mapId);
        if (map == null) {
            map = new DbHelper(context, getMapDatabaseName(mapId));
            map.getReadableDatabase();
            loadedMaps.put(mapId, map);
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
