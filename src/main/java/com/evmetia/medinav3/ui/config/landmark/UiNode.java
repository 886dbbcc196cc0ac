/*
 * Models one node of the landmark tree; subOrigins repeat the same type, so the tree nests as deep
 * as the JSON goes and a walk over it must recurse or keep a stack.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A node near a landmark: its directions and the nodes below it.
 */
public class UiNode {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("directions")
    private List<UiDirection> directions;
    @Expose
    @SerializedName("subOrigins")
    private List<UiNode> subOrigins;

    public String getId() {
        return id;
    }

    public List<UiDirection> getDirections() {
        return directions;
    }

    public List<UiNode> getSubOrigins() {
        return subOrigins;
    }
}
