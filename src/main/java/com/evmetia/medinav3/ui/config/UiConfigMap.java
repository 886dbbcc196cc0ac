/*
 * Holds the map section of the UI configuration as Gson reads it: which floor map opens first and,
 * for each key of defaultFloorViews, a CameraViewpoint giving the camera's position, pitch and
 * heading. The setters on CameraViewpoint let callers change a viewpoint after parsing.
 */
package com.evmetia.medinav3.ui.config;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The inside map's first floor and each floor's camera viewpoint.
 */
public class UiConfigMap {
    @SerializedName("defaultFloorMapId")
    private String defaultFloorMapId;
    /**
     * Null when the JSON lacks the key; entries are looked up by the JSON object's own string
     * keys.
     */
    @SerializedName("defaultFloorViews")
    private HashMap<String, CameraViewpoint> defaultFloorViews;

    public String getDefaultFloorMapId() {
        return defaultFloorMapId;
    }

    public HashMap<String, CameraViewpoint> getDefaultFloorViews() {
        return defaultFloorViews;
    }

    /**
     * Where the camera is (scene coordinates, altitude = height), how it tilts and where it heads.
     */
    public static class CameraViewpoint {
        @SerializedName("position")
        private LocationCoordinate position;
        /**
         * Both angles stay 0 when the JSON omits them, since Gson leaves primitives at their
         * default.
         */
        @SerializedName("pitch")
        private double pitch;
        @SerializedName("heading")
        private double heading;

        public LocationCoordinate getPosition() {
            return position;
        }

        public void setPosition(LocationCoordinate position) {
            this.position = position;
        }

        public double getPitch() {
            return pitch;
        }

        public void setPitch(double pitch) {
            this.pitch = pitch;
        }

        public double getHeading() {
            return heading;
        }

        public void setHeading(double heading) {
            this.heading = heading;
        }
    }
}
