package com.brivitra.patientengagement.core.component;

/**
 * How a host shows a fragment a component opens.
 */
public enum NavigationType {
    /** Over the current screen, as an alert. */
    ALERT
}
