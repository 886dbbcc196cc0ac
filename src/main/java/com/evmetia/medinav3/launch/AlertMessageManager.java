/*
 * Keeps a set of venue ids in preferences, reading and writing them on every call, so nothing is
 * cached between calls. addCampus reads the stored array, adds the id and saves the whole array;
 * an id already present leaves the set unchanged.
 */
package com.evmetia.medinav3.launch;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, in preferences, the campuses whose alert the user has seen.
 */
public class AlertMessageManager {
    private static final String KEY = "campus_alerts_seen";
    private static final AlertMessageManager instance = new AlertMessageManager();

    public static AlertMessageManager getInstance() {
        return instance;
    }

    public void addCampus(int venueId) {
        Set<Integer> seen = seen();
        seen.add(venueId);
        SharedPreferencesUtils.saveToPreferences(App.get(), KEY, seen.toArray(new Integer[0]));
    }

    /**
     * False when nothing has been saved yet.
     */
    public boolean hasCampus(int venueId) {
        return seen().contains(venueId);
    }

    private Set<Integer> seen() {
        Integer[] seen = (Integer[]) SharedPreferencesUtils.getFromPreferences(App.get(), KEY, Integer[].class);
        Set<Integer> set = new HashSet<>();
        if (seen != null) {
            for (Integer id : seen) {
                set.add(id);
            }
        }
        return set;
    }
}
