/*
 * Parses the portal's date texts: ISO 8601 timestamps are rewritten into a form SimpleDateFormat
 * accepts, month/day/year dates are read as they are, and strict parsing returns null on any
 * failure.
 */
package epic.mychart.android.library.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the portal writes them.
 */
public class DateUtil {

    /** The portal's default date format: month/day/year, as in "3/4/2025". */
    private static final String DEFAULT_FORMAT = "M/d/yyyy";
    /**
     * A text with no zone is parsed in the device's time zone.
     */
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public enum DateFormatType {
        /** "2025-03-04T09:30:00" with "Z", an offset such as "-08:00", or no zone (the device's). */
        ISO_8601
    }

    /**
     * The date of a text in the given format; null, blank or unreadable text gives null.
     */
    public static Date parseDate(String text, DateFormatType type) {
        if (StringHelper.isBlank(text)) {
            return null;
        }
        // Drops fractional seconds, so "09:30:00.123" becomes "09:30:00".
        String value = text.trim().replaceFirst("\\.\\d+", "");
        if (value.endsWith("Z") || value.endsWith("z")) {
            // A trailing Z means UTC and is rewritten as "+0000" so the Z pattern letter can read
            // it.
            value = value.substring(0, value.length() - 1) + "+0000";
        }
        // Removes the colon from a trailing offset, so "-08:00" becomes "-0800".
        value = value.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        // The Z pattern letter is added only when a four-digit offset ends the text; otherwise the
        // zone-less pattern is used.
        return parse(value, value.matches(".*[+-]\\d{4}") ? ISO_FORMAT + "Z" : ISO_FORMAT);
    }

    /**
     * The date of a text in the portal's default format (month/day/year); null, blank or unreadable
     * text gives null.
     */
    public static Date parseDefaultDate(String text) {
        return StringHelper.isBlank(text) ? null : parse(text.trim(), DEFAULT_FORMAT);
    }

    private static Date parse(String value, String pattern) {
        // Locale.US keeps parsing independent of the device language, and a new formatter per call
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects impossible dates: "2/30/2025" gives null instead of rolling over
        // into March.
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
