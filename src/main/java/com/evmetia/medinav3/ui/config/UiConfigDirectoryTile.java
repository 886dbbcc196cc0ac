/*
 * Maps one directory tile's JSON: the label fields come from UiConfigLabel and the rest from the
 * keys below, each null when absent.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A directory tile: its label, icon, the target it triggers with its query keys, and an optional
 * message shown before the target.
 */
public class UiConfigDirectoryTile extends UiConfigLabel {
    @SerializedName("target")
    private String target;
    @SerializedName("queryKey")
    private String queryKey;
    @SerializedName("queryKey2")
    private String queryKey2;
    @SerializedName("imgUrl")
    private String imgUrl;
    /**
     * Kept as an untyped JsonObject, so whatever keys the message holds survive parsing unchanged.
     */
    @SerializedName("message")
    private JsonObject message;

    public String getTarget() {
        return target;
    }

    public String getQueryKey() {
        return queryKey;
    }

    public String getQueryKey2() {
        return queryKey2;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public JsonObject getMessage() {
        return message;
    }
}
