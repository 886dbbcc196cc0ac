/*
 * Decides whether location may be used from a single feature flag, and can show a one-button alert
 * when it may not.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.FeatureUtil;

/**
 * Whether the patient's account may use the device's location.
 */
public class LocationAccountSettings {

    /**
     * True when the account's organisation uses location (the session's LOCATION feature);
     * otherwise false, after telling the user so when asked to.
     */
    public static boolean isLocationAllowed(Context context, boolean showErrorDialog) {
        if (FeatureUtil.hasFeature("LOCATION")) {
            return true;
        }
        // A null context skips the dialog but still returns false. The dialog's button has no
        // listener, so pressing it only dismisses the dialog.
        if (showErrorDialog && context != null) {
            new AlertDialog.Builder(context).setTitle(R.string.wp_permissions_location_error_title)
                    .setMessage(R.string.wp_location_account_settings_not_allowed).setPositiveButton(android.R.string.ok, null).show();
        }
        return false;
    }
}
