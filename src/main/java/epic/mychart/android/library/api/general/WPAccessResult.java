/*
 * Narrows the component layer's access result to three values for the host app.
 */
package epic.mychart.android.library.api.general;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;

/**
 * Whether the host app may open a portal feature now.
 */
public enum WPAccessResult {
    ACCESS_ALLOWED,
    NO_SESSION,
    FEATURE_NOT_AVAILABLE;

    public static WPAccessResult fromComponentAccessResult(ComponentAccessResult result) {
        if (result == ComponentAccessResult.ACCESS_ALLOWED) {
            return ACCESS_ALLOWED;
        }
        // Any other value, null included, becomes FEATURE_NOT_AVAILABLE.
        return result == ComponentAccessResult.NO_SESSION ? NO_SESSION : FEATURE_NOT_AVAILABLE;
    }
}
