/*
 * Holds the general section of the UI configuration as Gson reads it: the drawer's first target
 * and an optional campus alert, whose URL page and offline HTML sit in the nested CampusAlert.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.SerializedName;

/**
 * General settings: the drawer's first screen and the campus alert shown once per campus.
 */
public class UiConfigGeneral {
    @SerializedName("initialTarget")
    private String initialTarget;
    @SerializedName("campusAlert")
    private CampusAlert campusAlert;

    public String getInitialTarget() {
        return initialTarget;
    }

    public CampusAlert getCampusAlert() {
        return campusAlert;
    }

    /**
     * A page to show before the module's screens: a URL, with HTML for when the device is offline.
     */
    public static class CampusAlert {
        @SerializedName("url")
        private String url;
        @SerializedName("htmlData")
        private String htmlData;

        public String getUrl() {
            return url;
        }

        public String getHtmlData() {
            return htmlData;
        }
    }
}
