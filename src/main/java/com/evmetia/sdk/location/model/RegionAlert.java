/*
 * Immutable record of a zone entry or exit, which LocationProvider.onRegionAlert passes to every
 * listener. It is Serializable, so it can be put into a Bundle or Intent extra.
 */
package com.evmetia.sdk.location.model;

import java.io.Serializable;

/**
 * The user entering or leaving a zone of the venue, with the zone's id and message.
 */
public class RegionAlert implements Serializable {
    private final String zoneId;
    private final boolean enter;
    private final String message;

    public RegionAlert(String zoneId, boolean enter, String message) {
        this.zoneId = zoneId;
        this.enter = enter;
        this.message = message;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean isEnter() {
        return enter;
    }

    public boolean isExit() {
        // Derived from enter, so every alert is exactly one of an entry or an exit.
        return !enter;
    }

    public String getMessage() {
        return message;
    }
}
