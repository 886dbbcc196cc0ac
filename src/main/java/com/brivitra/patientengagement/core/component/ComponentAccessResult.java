/*
 * The three outcomes: allowed, no signed-in session, or not available.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Whether the current session may use a component's feature.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NO_SESSION,
    NOT_AVAILABLE
}
