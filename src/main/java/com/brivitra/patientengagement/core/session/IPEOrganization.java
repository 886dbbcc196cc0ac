/*
 * Declares the organisation's id, name, server URL and theme, as Organization supplies them.
 */
package com.brivitra.patientengagement.core.session;

/**
 * The organisation whose portal server the session uses.
 */
public interface IPEOrganization {
    String getOrganizationId();

    String getName();

    String getServerUrl();

    IPETheme getTheme();
}
