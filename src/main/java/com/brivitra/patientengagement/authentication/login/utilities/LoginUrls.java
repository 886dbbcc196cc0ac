/*
 * Holds the constant base URL, the two more-info page paths for the login screen and the name of
 * the query parameter used with them.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

/**
 * The portal's pages for the login screen.
 */
public class LoginUrls {
    public static final String MORE_INFO_BASE_URL = "https://www.health-portal.example/mychart";
    public static final String MORE_INFO_PATH = "/Authentication/Login/MoreInfo";
    public static final String MORE_INFO_HTML_PATH = "/Authentication/Login/MoreInfoHtml";
    public static final String MORE_INFO_QUERY_PARAM = "text";
}
