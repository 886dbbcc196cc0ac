/*
 * Holds the two banner kinds a login can show, informational or warning.
 */
package com.brivitra.patientengagement.authentication.login.models;

/**
 * The login screen's information banner.
 */
public class Banner {

    public enum BannerType {
        INFORMATIONAL,
        WARNING
    }
}
