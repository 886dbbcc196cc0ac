/*
 * Eager singleton that builds the agent from Build.MODEL and Build.VERSION.RELEASE on every call;
 * WebService.forUser sets it on each user call.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Build;

/**
 * The user agent that portal web calls send.
 */
public class UserAgentProvider {
    private static final UserAgentProvider instance = new UserAgentProvider();

    public static UserAgentProvider getInstance() {
        return instance;
    }

    public String getUserAgentString() {
        return "MyChart Android (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
