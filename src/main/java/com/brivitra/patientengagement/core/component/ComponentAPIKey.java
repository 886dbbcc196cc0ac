/*
 * Names the three slots under which the provider stores components.
 */
package com.brivitra.patientengagement.core.component;

/**
 * The keys under which components are registered.
 */
public enum ComponentAPIKey {
    Application,
    HomePage,
    Authentication
}
