/*
 * Keeps sign-in state in one private shared-preferences file, written after a password sign-in and
 * read by passcode and biometric sign-ins. save overwrites all four values together and clear
 * wipes them. After clear, or before any save, the getters return null and false.
 */
package epic.mychart.android.library.api.authentication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What this device keeps of the last password sign-in: the account, the device token the server
 * issued, and whether passcode and biometric sign-in are set up for it.
 */
class SecondaryLoginStore {
    private static final String PREFERENCES = "wp_secondary_login";
    private static final String USERNAME = "username";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String PASSCODE = "passcode_enabled";
    private static final String BIOMETRIC = "biometric_enabled";

    /**
     * Each flag is stored true only when a device token came back. For example, passcode true with
     * a null token stores false, so later sign-ins treat it as not set up.
     */
    static void save(Context context, String username, String deviceToken, boolean passcode, boolean biometric) {
        preferences(context).edit().putString(USERNAME, username).putString(DEVICE_TOKEN, deviceToken)
                .putBoolean(PASSCODE, passcode && deviceToken != null).putBoolean(BIOMETRIC, biometric && deviceToken != null).apply();
    }

    static void clear(Context context) {
        // apply updates memory at once and writes to disk in the background, so reads made right
        // after already see the change.
        preferences(context).edit().clear().apply();
    }

    static String getUsername(Context context) {
        return preferences(context).getString(USERNAME, null);
    }

    static String getDeviceToken(Context context) {
        return preferences(context).getString(DEVICE_TOKEN, null);
    }

    static boolean isPasscodeEnabled(Context context) {
        return preferences(context).getBoolean(PASSCODE, false);
    }

    static boolean isBiometricEnabled(Context context) {
        return preferences(context).getBoolean(BIOMETRIC, false);
    }

    private static SharedPreferences preferences(Context context) {
        // Uses the application context, so every context passed in reaches the same file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
