/*
 * An immutable, serializable venue record: a boxed id that may be null, the numeric map id, a
 * name, and its configuration kept as an unparsed JSON string.
 */
package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A campus: one map of the map bundle. Its configuration is JSON.
 */
public class Venue implements Serializable {
    private final Integer id;
    private final int mapId;
    private final String name;
    private final String config;

    public Venue(Integer id, int mapId, String name, String config) {
        this.id = id;
        this.mapId = mapId;
        this.name = name;
        this.config = config;
    }

    public Integer getID() {
        return id;
    }

    public int getMapID() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }
}
