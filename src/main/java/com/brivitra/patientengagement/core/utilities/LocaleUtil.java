/*
 * Returns the JVM default locale, which callers use as the user's language.
 */
package com.brivitra.patientengagement.core.utilities;

import java.util.Locale;

/**
 * The language the portal speaks to the user in.
 */
public class LocaleUtil {

    public static Locale getLanguageLocale() {
        return Locale.getDefault();
    }
}
