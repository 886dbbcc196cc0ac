/*
 * Roots the landmark tree read by Gson: a landmark holds a thumbnail and origin UiNodes, and each
 * node holds UiDirections and may nest further UiNodes.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A landmark of a floor, seen from its origin nodes.
 */
public class UiLandmark {
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("origins")
    private List<UiNode> origins;

    public String getThumbnail() {
        return thumbnail;
    }

    public List<UiNode> getOrigins() {
        return origins;
    }
}
