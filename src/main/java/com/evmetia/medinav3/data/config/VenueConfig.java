/*
 * Gson fills the fields from the keys named in @SerializedName; a key absent from the JSON leaves
 * its field null, or 0 for maximumAltitude. BaseAppHelper reads nearestMeCategories,
 * queryCategoryOverrides, defaultParkingMapId, customZoneAlerts and cameraViewpoints, and the
 * integer lists are place type ids that PlaceLocationType.fromInt resolves.
 */
package com.evmetia.medinav3.data.config;

import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A venue's configuration (the venue's JSON config).
 */
public class VenueConfig {
    @SerializedName("android")
    private AndroidConfig android;
    @SerializedName("categoryOverrideList")
    private List<CategoryOverride> categoryOverrideList;
    @SerializedName("nearestMeCategories")
    private List<Integer> nearestMeCategories;
    /**
     * Keys are stored query keys as passed to BaseAppHelper.getOverrideCategoriesForQuery; values
     * are the place type ids that replace that query's results.
     */
    @SerializedName("queryCategoryOverrides")
    private Map<String, List<Integer>> queryCategoryOverrides;
    /**
     * Looked up with getPlaceInVenueByMapId inside the selected venue to give the default garage.
     */
    @SerializedName("defaultParkingMapId")
    private String defaultParkingMapId;
    @SerializedName("customZoneAlerts")
    private List<CustomAlert> customZoneAlerts;
    /**
     * Keyed by floor map id, as getDefaultCameraViewpoint looks it up.
     */
    @SerializedName("cameraViewpoints")
    private Map<String, UiConfigMap.CameraViewpoint> cameraViewpoints;

    public AndroidConfig getAndroid() {
        return android;
    }

    public List<CategoryOverride> getCategoryOverrideList() {
        return categoryOverrideList;
    }

    public List<Integer> getNearestMeCategories() {
        return nearestMeCategories;
    }

    public Map<String, List<Integer>> getQueryCategoryOverrides() {
        return queryCategoryOverrides;
    }

    public String getDefaultParkingMapId() {
        return defaultParkingMapId;
    }

    public List<CustomAlert> getCustomZoneAlerts() {
        return customZoneAlerts;
    }

    public Map<String, UiConfigMap.CameraViewpoint> getCameraViewpoints() {
        return cameraViewpoints;
    }

    /**
     * Android-only settings under the "android" key; maximumAltitude is an int, so a missing value
     * reads as 0.
     */
    public static class AndroidConfig {
        @SerializedName("globalSearchDistanceUnit")
        private String globalSearchDistanceUnit;
        @SerializedName("maximumAltitude")
        private int maximumAltitude;

        public String getGlobalSearchDistanceUnit() {
            return globalSearchDistanceUnit;
        }

        public int getMaximumAltitude() {
            return maximumAltitude;
        }
    }

    /**
     * Renames a category: the data model it applies to and the name to show.
     */
    public static class CategoryOverride {
        @SerializedName("model")
        private String model;
        @SerializedName("name")
        private String name;

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }
    }
}
