/*
 * Describes one section of the place profile as Gson reads it, and Profile holds the list of these
 * rows. Each row carries its own order and visibility, and its colour fields are strings that stay
 * null when absent.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A section of the place profile ("header", "image", "description", "options",
 * "recommendedParking"): its order, whether it shows, and its colours.
 */
public class UiConfigProfileRow {
    @SerializedName("name")
    private String name;
    /**
     * 0 when the JSON omits it, so rows without an order tie at 0.
     */
    @SerializedName("order")
    private int order;
    /**
     * The initializer keeps true when "visible" is absent, because Gson creates the object through
     * the class's no-argument constructor, which runs field initializers, and then overwrites only
     * the keys present in the JSON.
     */
    @SerializedName("visible")
    private boolean visible = true;
    @SerializedName("bgColor")
    private String bgColor;
    @SerializedName("fontColor")
    private String fontColor;
    @SerializedName("topTitleFontColor")
    private String topTitleFontColor;
    @SerializedName("subTitleFontColor")
    private String subTitleFontColor;
    @SerializedName("buttonBgColor")
    private String buttonBgColor;
    @SerializedName("buttonFontColor")
    private String buttonFontColor;

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public boolean getVisible() {
        return visible;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getTopTitleFontColor() {
        return topTitleFontColor;
    }

    public String getSubTitleFontColor() {
        return subTitleFontColor;
    }

    public String getButtonBgColor() {
        return buttonBgColor;
    }

    public String getButtonFontColor() {
        return buttonFontColor;
    }

    /**
     * The profile's sections.
     */
    public static class Profile {
        @SerializedName("rows")
        private List<UiConfigProfileRow> rows;

        public List<UiConfigProfileRow> getRows() {
            return rows;
        }
    }
}
