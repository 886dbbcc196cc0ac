/*
 * Decodes Base64 text from the portal, turning null or malformed input into an empty array, so
 * callers never get null or an exception.
 */
package epic.mychart.android.library.utilities;

import android.util.Base64;

/**
 * Binary content the portal sends as text.
 */
public class EncodingUtil {

    /**
     * The bytes of a Base64 text; null or unreadable text gives no bytes.
     */
    public static byte[] decode(String value) {
        try {
            // Base64.DEFAULT accepts line breaks in the text, as wrapped Base64 often has.
            return value == null ? new byte[0] : Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
