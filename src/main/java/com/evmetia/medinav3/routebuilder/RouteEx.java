/*
 * Holds a route as an ordered, mutable list of legs that callers fill through the getter. compact
 * drops zero-length legs but always keeps one, and getRequiredMapMode reduces the legs' indoor and
 * outdoor flags to one map mode.
 */
package com.evmetia.medinav3.routebuilder;

import android.util.Log;

import com.evmetia.medinav3.map.MixedMapFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A route: its legs, in order.
 */
public class RouteEx implements Serializable {
    private static final String TAG = RouteEx.class.getSimpleName();
    private final List<RouteLeg> legList = new ArrayList<>();

    /**
     * Returns the list itself, not a copy, so legs added through it are what compact, dump and
     * getRequiredMapMode see.
     */
    public List<RouteLeg> getLegList() {
        return legList;
    }

    public void dump() {
        for (int i = 0; i < legList.size(); i++) {
            RouteLeg leg = legList.get(i);
            Log.d(TAG, "leg " + i + ": campus " + leg.getCampusId() + " " + leg.getModalityType() + " " + leg.getStart() + " -> " + leg.getDestination());
        }
    }

    /**
     * Drops the legs that go nowhere (start and destination at the same position).
     */
    public void compact() {
        Iterator<RouteLeg> legs = legList.iterator();
        while (legs.hasNext()) {
            RouteLeg leg = legs.next();
            // size() shrinks as legs are removed, so the last remaining leg is never dropped: with
            // two zero-length legs the first goes (size 2) and the second stays (size 1).
            if (legList.size() > 1 && leg.getStart().equalTo(leg.getDestination())) {
                legs.remove();
            }
        }
    }

    /**
     * "inside" when every leg is inside a venue, "outside" when every leg is outdoors, else "both".
     */
    public String getRequiredMapMode() {
        boolean inside = false;
        boolean outside = false;
        for (RouteLeg leg : legList) {
            inside |= !leg.isOutdoor();
            outside |= leg.isOutdoor();
        }
        // An empty route sets neither flag and yields the inside mode.
        return inside && outside ? MixedMapFragment.MAP_MODE_BOTH : outside ? MixedMapFragment.MAP_MODE_OUTSIDE : MixedMapFragment.MAP_MODE_INSIDE;
    }
}
