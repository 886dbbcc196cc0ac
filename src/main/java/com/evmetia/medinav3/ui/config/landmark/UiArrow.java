/*
 * Holds one arrow reference read by Gson, whose id names the image to draw for a direction.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An arrow of a direction, by the key of its image ("arrowUp", "arrowLeft", ...).
 */
public class UiArrow {
    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
