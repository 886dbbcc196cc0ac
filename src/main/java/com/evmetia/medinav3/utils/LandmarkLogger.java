/*
 * Logs messages for named landmark steps at a per-step log level, and collects a record of one
 * route. That record holds the nodes that were displayed and the candidate landmarks with their
 * distances. The caller sets the current step with setMethod before calling log; log takes its
 * level from that step's Priority in a map seeded by the constructor and changeable through
 * setMethodPriority. Node entries are added first and then updated by id. save writes both lists
 * to shared preferences under the two keys below, with candidates sorted by distance first.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class LandmarkLogger {

    /**
     * Preference key under which save stores the displayed node list.
     */
    public final static String LANDMARK_ROUTE_NODES = "landmark_route_nodes";
    /**
     * Preference key under which save stores the sorted candidate list.
     */
    public final static String LANDMARK_ROUTE_CANDIDATES = "landmark_route_candidates";

    /**
     * Each constant carries a text label used as the prefix of every logged message.
     */
    public enum Method {
        findLandmarksInStep("findLandmarksInStep"),
        isNodeOnThreshold("isNodeOnThreshold"),
        isNodeOnDirection("isNodeOnDirection"),
        isLandmarkInTheMiddle("isLandmarkInTheMiddle"),
        landmarkDisplayIfNeeded2("landmarkDisplayIfNeeded2"),
        landmarkSetUpArrow("landmarkSetUpArrow"),
        landmarkShow2("landmarkShow2"),
        landmarkHide2("landmarkHide2"),
        undefined("");

        String name;

        Method(String name) {
            this.name = name;
        }
    }

    // LOW logs as info, MEDIUM as debug, everything else as error
    public enum Priority {
        /**
         * HIGH logs at error level, the same level the default branch uses.
         */
        HIGH,
        MEDIUM,
        LOW,
        /**
         * ZERO has no case of its own in either log method, so it also lands in the error-level
         * default branch.
         */
        ZERO
    }

    private String TAG;

    private List<NodeInfo> displayedNodes;
    private List<LandmarkInfo> candidateLandmarks;
    /**
     * The constructor puts all nine Method constants into this map: eight at HIGH and undefined at
     * ZERO.
     */
    private HashMap<Method, Priority> methodPriorityHashMap;
    private Method method;

    public LandmarkLogger(String TAG) {

        this.TAG = TAG;

        this.displayedNodes = new ArrayList<>();
        this.candidateLandmarks = new ArrayList<>();
        this.methodPriorityHashMap = new HashMap<>();
        this.methodPriorityHashMap.put(Method.findLandmarksInStep, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.isNodeOnThreshold, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.isNodeOnDirection, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.isLandmarkInTheMiddle, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.landmarkDisplayIfNeeded2, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.landmarkSetUpArrow, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.landmarkShow2, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.landmarkHide2, Priority.HIGH);
        this.methodPriorityHashMap.put(Method.undefined, Priority.ZERO);
        // undefined has priority ZERO, so log(String) before setMethod logs at error level through
        // the default branch.
        this.method = Method.undefined;
    }

    /**
     * Replaces the level for one step. Passing a null priority makes a later log(String) during
     * that step throw.
     */
    public void setMethodPriority(Method method, Priority priority) {
        this.methodPriorityHashMap.put(method, priority);
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * requireNonNull throws NullPointerException if the current method is null or is mapped to a
     * null priority.
     */
    public void log(String message) {

        switch (Objects.requireNonNull(methodPriorityHashMap.get(method))) {
            case HIGH: Log.e(TAG, this.method.name + ": " + message); break;
            case MEDIUM: Log.d(TAG, this.method.name + ": " + message); break;
            case LOW: Log.i(TAG, this.method.name + ": " + message); break;
            default: Log.e(TAG, this.method.name + ": " + message); break;
        }
    }

    /**
     * Ignores the map and logs at the given priority, but still prefixes the message with the
     * current method's label.
     */
    public void log(String message, Priority priority) {
        switch (priority) {
            case HIGH: Log.e(TAG, this.method.name + ": " + message); break;
            case MEDIUM: Log.d(TAG, this.method.name + ": " + message); break;
            case LOW: Log.i(TAG, this.method.name + ": " + message); break;
            default: Log.e(TAG, this.method.name + ": " + message); break;
        }
    }

    /**
     * isSubOrigin is unboxed into a primitive field, so a null value throws NullPointerException.
     * Duplicate ids are added as separate entries.
     */
    public void addDisplayedNode(String id, Boolean isSubOrigin) {
        this.displayedNodes.add(new NodeInfo(id, isSubOrigin));
    }

    /**
     * Only the first entry with this id is marked; an unknown id changes nothing.
     */
    public void markNodeAsVoiced(String id) {

        for (NodeInfo node: this.displayedNodes) {
            if (node.id.equals(id)) {
                node.isVoiced = true;
                break;
            }
        }
    }

    /**
     * Like markNodeAsVoiced, this updates only the first entry with the id and ignores unknown
     * ids.
     */
    public void setNodeInstruction(String id, String instruction) {

        for (NodeInfo node: this.displayedNodes) {
            if (node.id.equals(id)) {
                node.instruction = instruction;
                break;
            }
        }
    }

    /**
     * Same first-match rule as setNodeInstruction, applied to the thumbnail.
     */
    public void setNodeThumbnail(String id, String thumbnail) {

        for (NodeInfo node: this.displayedNodes) {
            if (node.id.equals(id)) {
                node.thumbnail = thumbnail;
                break;
            }
        }
    }

    /**
     * Candidate ids stay unique: a repeated id is ignored and the first distance is kept. Example:
     * adding ("L1", 8.0) then ("L1", 3.0) leaves a single entry at 8.0.
     */
    public void addCandidateLandmark(String id, double distance) {

        for (LandmarkInfo landmark: this.candidateLandmarks) {
            if (landmark.getId().equals(id)) {
                return;
            }
        }
        this.candidateLandmarks.add(new LandmarkInfo(id, distance));

    }

    public void save(Context context) {
        SharedPreferencesUtils.saveToPreferences(context, LANDMARK_ROUTE_NODES, this.displayedNodes);
        // Sorts the in-memory list in place by ascending distance before saving, so 12.5, 3.0 and
        // 7.0 are stored as 3.0, 7.0, 12.5. The node list keeps its insertion order.
        Collections.sort(candidateLandmarks);
        SharedPreferencesUtils.saveToPreferences(context, LANDMARK_ROUTE_CANDIDATES, this.candidateLandmarks);
    }

    /**
     * Stores null under the node key only. The candidate list saved earlier stays in preferences,
     * and both in-memory lists are left as they are.
     */
    public void clear(Context context) {
        SharedPreferencesUtils.saveToPreferences(context, LANDMARK_ROUTE_NODES, null);
    }

    /**
     * True once any node has been added, since nothing in this class removes nodes.
     */
    public boolean isLaunchValid() {
        return !this.displayedNodes.isEmpty();
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the logger that created
     * it. isVoiced starts false, and instruction and thumbnail start null.
     */
    public class NodeInfo {

        String id;
        boolean isSubOrigin;
        boolean isVoiced;
        String instruction;
        String thumbnail;

        NodeInfo(String id, boolean isSubOrigin) {
            this.id = id;
            this.isSubOrigin = isSubOrigin;
            this.isVoiced = false;
        }

        public String getId() {
            return id;
        }

        public boolean isVoiced() {
            return isVoiced;
        }

        public boolean isSubOrigin() {
            return isSubOrigin;
        }

        public String getInstruction() {
            return instruction;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Orders candidates by distance using Double.compare, which places NaN after every number and
     * treats 0.0 as greater than -0.0.
     */
    public class LandmarkInfo implements Comparable<LandmarkInfo>{

        String id;
        double distance;

        LandmarkInfo(String id, double distance) {
            this.id = id;
            this.distance = distance;
        }

        public String getId() {
            return id;
        }

        @Override
        public int compareTo(LandmarkInfo landmark) {

            return Double.compare(this.distance, landmark.distance);
        }
    }
}
