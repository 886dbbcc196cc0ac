/*
 * Holds the parsed landmark configuration: the arrow images, plus landmarks grouped first by floor
 * key and then by landmark id, both kept in insertion order by LinkedHashMap. Lookups walk from
 * floor to landmark, then to its origin nodes, and for node lookup one level further to sub-origin
 * nodes. None of the lookups change the stored maps.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class UiConfigLandmark {

    @Expose private UiArrowImage arrowImages;
    @Expose @SerializedName("perFloor") private LinkedHashMap<String, LinkedHashMap<String, UiLandmark>> landmarksPerFloor;

    public UiConfigLandmark(UiArrowImage arrowImages, LinkedHashMap<String, LinkedHashMap<String, UiLandmark>> landmarksPerFloor) {
        this.arrowImages = arrowImages;
        this.landmarksPerFloor = landmarksPerFloor;
    }

    public UiArrowImage getArrowImages() {
        return arrowImages;
    }

    public LinkedHashMap<String, UiLandmark> getLandmarksByFloor(String floorKey) {
        return landmarksPerFloor.get(floorKey);
    }

    /**
     * Floors are checked in insertion order, so if the same id exists on two floors, the first
     * floor's landmark is returned. Returns null when no floor has it.
     */
    public UiLandmark getLandmarkById(String id) {
        for (String floorKey: landmarksPerFloor.keySet()) {
            LinkedHashMap<String, UiLandmark> landmarksAtFloor = landmarksPerFloor.get(floorKey);
            if (landmarksAtFloor.containsKey(id)) {
                return landmarksAtFloor.get(id);
            }
        }

        return null;
    }

    /**
     * Throws NullPointerException through requireNonNull when the floor key is unknown. Returns
     * null for an unknown place, a landmark without origins, or no matching origin. Only top-level
     * origins are searched, not sub-origins, and the first match wins.
     */
    public List<UiDirection> getOriginDirectionsList (String floorKey, String placeKey, String nodeKey) {

        UiLandmark landmark = Objects.requireNonNull(landmarksPerFloor.get(floorKey)).get(placeKey);
        if (landmark != null) {
            if (landmark.getOrigins() != null) {
                for (UiNode node: landmark.getOrigins()) {
                    if(node.getId().equals(nodeKey)) {
                        return node.getDirections();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Scans every origin and all of its sub-origins without stopping, so the last match wins.
     * Example: with origin "a" followed by a sub-origin also named "a", the sub-origin is
     * returned. Like getOriginDirectionsList, an unknown floor key throws NullPointerException.
     */
    public UiNode getNodeById (String floorKey, String placeKey, String nodeKey) {

        UiNode resultNode = null;

        UiLandmark landmark = Objects.requireNonNull(landmarksPerFloor.get(floorKey)).get(placeKey);
        if (landmark != null) {
            if (landmark.getOrigins() != null) {
                for (UiNode node: landmark.getOrigins()) {
                    if (node.getId().equals(nodeKey)) {
                        resultNode = node;
                    }
                    if (node.getSubOrigins() != null) {
                        for (UiNode subNode: node.getSubOrigins()) {
                            if (subNode.getId().equals(nodeKey)) {
                                resultNode = subNode;
                            }
                        }
                    }
                }
            }
        }

        return resultNode;
    }
}
