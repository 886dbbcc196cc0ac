/*
 * Each constant carries a fixed numeric id, returned by getId, and that id is used instead of the
 * ordinal.
 */
package com.evmetia.sdk.analytics.enums;

/**
 * The analytics service's event types, by their type ids.
 */
public enum AnalyticsEventType {
    OpenApp(1),
    EmergencyAlertContinue(2);

    private final int id;

    AnalyticsEventType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
