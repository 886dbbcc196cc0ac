/*
 * Maps the directory section of the UI configuration through Gson's SerializedName keys; every
 * getter returns null when the JSON lacks its key.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The directory screen: header image and title, background colour and the tile grid.
 */
public class UiConfigDirectory {
    @SerializedName("topImgUrl")
    private String topImgUrl;
    @SerializedName("topTitle")
    private UiConfigLabel topTitle;
    @SerializedName("bgColor")
    private String bgColor;
    @SerializedName("tiles")
    private Tiles tiles;

    public String getTopImgUrl() {
        return topImgUrl;
    }

    public UiConfigLabel getTopTitle() {
        return topTitle;
    }

    public String getBgColor() {
        return bgColor;
    }

    public Tiles getTiles() {
        return tiles;
    }

    /**
     * Nested object holding the font colour shared by the tiles and the tile list.
     */
    public static class Tiles {
        @SerializedName("fontColor")
        private String fontColor;
        /**
         * Each entry is one tile, parsed into a UiConfigDirectoryTile.
         */
        @SerializedName("rows")
        private List<UiConfigDirectoryTile> rows;

        public String getFontColor() {
            return fontColor;
        }

        public List<UiConfigDirectoryTile> getRows() {
            return rows;
        }
    }
}
