/*
 * isNullOrWhiteSpace treats null and whitespace as empty; isEqualIgnoreCase counts two nulls as
 * equal.
 */
package com.brivitra.patientengagement.core.utilities;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isEqualIgnoreCase(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }
}
