/*
 * Formats epoch milliseconds as 24-hour date-time text in the device's default time zone, using
 * the US locale.
 */
package com.evmetia.sdk.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers.
 */
public class StringHelper {

    public static String toDateString(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
