package com.evmetia.medinav3;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;

import java.util.List;

/**
 * The module's app-wide helper: the selected map, kept in preferences.
 */
public class BaseAppHelper {
    private static final String PREFERENCES = "medinav3";
    private static final String KEY_SELECTED_MAP_ID = "selected_map_id";

    private int selectedMapId = -1;

    /**
     * Runs once when App is built: restores the selected map, or selects the licence's first map.
     */
    public void onApplicationInit() {
        List<MapInfo> licensedMaps = EvmetiaSdk.getInstance().getLicensedMaps();
        selectedMapId = preferences().getInt(KEY_SELECTED_MAP_ID, licensedMaps.isEmpty() ? -1 : licensedMaps.get(0).getMapId());
    }

    public int getSelectedMapId() {
        return selectedMapId;
    }

    public void setSelectedMapId(int mapId) {
        selectedMapId = mapId;
        preferences().edit().putInt(KEY_SELECTED_MAP_ID, mapId).apply();
    }

    private SharedPreferences preferences() {
        return App.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
