/*
 * Null-tolerant string checks and conversions: null stays null, or counts as empty or blank,
 * instead of throwing.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Null-safe string helpers of the portal library.
 */
public class StringHelper {

    public static boolean isEmpty(CharSequence value) {
        // Unlike isBlank, whitespace-only text such as " " is not empty here.
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        return StringUtils.isNullOrWhiteSpace(value);
    }

    public static String toLowerCase(String value) {
        // Locale.ROOT avoids language-specific case rules, such as the Turkish dotless i.
        return value == null ? null : value.toLowerCase(Locale.ROOT);
    }

    /**
     * The text in Unicode's composed form (NFC), so that equal texts compare equal.
     */
    public static String normalize(String value) {
        // For example, an "e" followed by a combining acute accent becomes the single precomposed
        // "é".
        return value == null ? null : Normalizer.normalize(value, Normalizer.Form.NFC);
    }
}
