/*
 * Stand-in for the indoor map renderer's fragment (a 3D renderer: not rebuilt here). It shows a
 * plain view that hands touches to the map manager, and "loads" a map by building a manager over
 * the map bundle, then firing onMapSetup and onMapLoaded on the main thread.
 */
package com.evmetia.sdk.map.manager.impl;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evmetia.sdk.map.manager.IndoorMapManager;

public class IndoorMapSupportFragment extends Fragment {
    public int mMapId = -1;
    private IndoorMapManager mapManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xF4));
        view.setOnTouchListener((v, event) -> {
            if (mapManager != null) {
                mapManager.onTouch(event);
            }
            return true;
        });
        return view;
    }

    /**
     * The map's manager, or null before initMap.
     */
    public IndoorMapManager getMapManager() {
        return mapManager;
    }

    /**
     * Prepares the renderer; its manager takes listeners before a map is loaded.
     */
    public void initMap() {
        mapManager = new IndoorMapManager();
    }

    public void loadMap(final int mapId) {
        mMapId = mapId;
        mapManager.load(mapId);
        final IndoorMapManager loading = mapManager;
        new Handler(Looper.getMainLooper()).post(loading::fireLoaded);
    }
}
