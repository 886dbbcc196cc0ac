/*
 * The two orientations a Marker's image can take; Marker starts with HORIZONTAL.
 */
package com.evmetia.sdk.map.enums;

/**
 * How a marker's image stands on the map.
 */
public enum MarkerOrientationType {
    HORIZONTAL,
    VERTICAL
}
