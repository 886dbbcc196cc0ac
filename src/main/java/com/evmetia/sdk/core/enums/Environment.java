/*
 * The SDK's entry point sends the chosen constant's name() in its licence request.
 */
package com.evmetia.sdk.core.enums;

/**
 * The SDK's server environments; analytics report whether events come from production.
 */
public enum Environment {
    PROD,
    STAGING,
    DEV
}
