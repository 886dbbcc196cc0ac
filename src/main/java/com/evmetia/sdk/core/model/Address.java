/*
 * An immutable, serializable address linked to a venue by its id. Its only logic formats the
 * address for display.
 */
package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A venue's postal address.
 */
public class Address implements Serializable {
    private final String venueId;
    private final String street;
    private final String city;
    private final String state;
    private final String zip;

    public Address(String venueId, String street, String city, String state, String zip) {
        this.venueId = venueId;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * The street on one line, then "city, state zip".
     */
    public String getConcatenatedAddress() {
        StringBuilder builder = new StringBuilder();
        if (street != null && !street.isEmpty()) {
            builder.append(street);
        }
        // For example, city "Springfield", state "IL" and zip "62701" give "Springfield, IL
        // 62701". A missing state drops the comma, a missing zip drops the space, and trim removes
        // the spaces left at the ends.
        String cityLine = ((city == null ? "" : city) + (state == null || state.isEmpty() ? "" : ", " + state)
                + (zip == null || zip.isEmpty() ? "" : " " + zip)).trim();
        if (!cityLine.isEmpty()) {
            // The newline is added only when a street was written. Without a street the result is
            // just the city line, and with neither part it is "".
            builder.append(builder.length() > 0 ? "\n" : "").append(cityLine);
        }
        return builder.toString();
    }
}
