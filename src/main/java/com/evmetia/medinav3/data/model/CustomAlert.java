/*
 * Holds one zone's custom banner as Gson reads it from JSON. Each field takes the key of the same
 * name, and the getters hand the values back unchanged; nothing here checks or converts them.
 */
package com.evmetia.medinav3.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A venue's own banner for a zone: rich text on a colour, with a page to open.
 */
public class CustomAlert {
    @SerializedName("zoneId")
    private String zoneId;
    @SerializedName("richText")
    private String richText;
    @SerializedName("backgroundColor")
    private String backgroundColor;
    @SerializedName("url")
    private String url;

    public String getZoneId() {
        return zoneId;
    }

    public String getRichText() {
        return richText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getUrl() {
        return url;
    }
}
