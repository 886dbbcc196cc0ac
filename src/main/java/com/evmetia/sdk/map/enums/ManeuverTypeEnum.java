/*
 * Route instruction kinds: start and end, straight on, up and down, turns by sharpness, and
 * changes of layer, modality or waypoint.
 */
package com.evmetia.sdk.map.enums;

/**
 * What a route step asks the user to do.
 */
public enum ManeuverTypeEnum {
    START,
    END,
    GO_STRAIGHT,
    GO_UP,
    GO_DOWN,
    TURN_GENTLE_LEFT,
    TURN_GENTLE_RIGHT,
    TURN_LEFT,
    TURN_RIGHT,
    TURN_SHARP_LEFT,
    TURN_SHARP_RIGHT,
    U_TURN_LEFT,
    U_TURN_RIGHT,
    CHANGE_LAYER,
    CHANGE_MODALITY,
    CHANGE_WAYPOINT
}
