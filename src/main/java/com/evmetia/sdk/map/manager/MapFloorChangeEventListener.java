/*
 * Callbacks before and after a floor switch; onAfterFloorChange is marked deprecated, while
 * onBeforeFloorChange is not.
 */
package com.evmetia.sdk.map.manager;

/**
 * The indoor map's camera moving to another floor (layer), by the floors' map ids.
 */
public interface MapFloorChangeEventListener {
    void onBeforeFloorChange(String fromFloorMapId, String toFloorMapId);

    @Deprecated
    void onAfterFloorChange(String fromFloorMapId, String toFloorMapId);
}
