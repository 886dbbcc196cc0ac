/*
 * A licensed-map record that Gson fills from the licence answer. The @SerializedName keys fix the
 * JSON names, so renaming a Java field doesn't change what is read. When this is the selected map,
 * its analytics id becomes the analytics client id.
 */
package com.evmetia.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A map that the SDK's licence covers.
 */
public class MapInfo {
    @SerializedName("mapId")
    private int mapId;
    @SerializedName("name")
    private String name;
    @SerializedName("analyticsId")
    private int analyticsId;

    public MapInfo(int mapId, String name, int analyticsId) {
        this.mapId = mapId;
        this.name = name;
        this.analyticsId = analyticsId;
    }

    public int getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public int getAnalyticsId() {
        return analyticsId;
    }
}
