/*
 * Callbacks from loading the indoor map: failure and progress codes, an available update, and the
 * loaded and set-up stages.
 */
package com.evmetia.sdk.map.manager;

/**
 * The indoor map's loading events.
 */
public interface MapEventListener {
    void onMapLoadFailure(int reason);

    void onMapLoadingProgress(int code, String message);

    void onMapUpdateAvailable(String mapIdentifier);

    void onMapLoaded();

    void onMapSetup();
}
