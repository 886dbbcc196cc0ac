/*
 * An immutable, serializable building record that links its own id to its venue's id and a display
 * name. It has no behavior beyond its getters.
 */
package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A building of a venue.
 */
public class Building implements Serializable {
    private final int id;
    private final int venueId;
    private final String name;

    public Building(int id, int venueId, String name) {
        this.id = id;
        this.venueId = venueId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }
}
