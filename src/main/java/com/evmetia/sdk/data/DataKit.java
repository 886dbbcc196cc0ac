/*
 * Looks up one map by id in the list of licensed maps that the SDK instance reports. It scans that
 * list on every call and gives null when no entry has the id.
 */
package com.evmetia.sdk.data;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;

/**
 * Reads the maps that the SDK's licence covers.
 */
public class DataKit {

    /**
     * The licensed map with this id, or null when the licence has not granted it (or no licence was
     * granted at all).
     */
    public static MapInfo getMapInfoForId(int mapId) {
        for (MapInfo mapInfo : EvmetiaSdk.getInstance().getLicensedMaps()) {
            if (mapInfo.getMapId() == mapId) {
                return mapInfo;
            }
        }
        return null;
    }
}
