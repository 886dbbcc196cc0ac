/*
 * Turns each sign-in call into an intent for WPLoginActivity and starts it for a result from the
 * caller's fragment or activity. The activity reports through onActivityResult: RESULT_OK on
 * success, or RESULT_CANCELED with a result name in the data. getLoginResult turns that name back
 * into a WPLoginResult, and the two flag checks read what the last password sign-in stored.
 */
package epic.mychart.android.library.api.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.R;

/**
 * Signs the user in to the organisation's portal. Each call starts the library's sign-in activity
 * for the caller's request code; the caller's onActivityResult gets RESULT_OK, or a failure whose
 * data getLoginResult reads.
 */
public class WPAPIAuthentication {

    /**
     * The screen that asks for a sign-in: a fragment host when getFragment is not null, else the
     * activity.
     */
    public interface IWPOnLoginListener {
        Fragment getFragment();

        FragmentActivity getFragmentActivity();
    }

    /**
     * Each value carries a string resource; SUCCESS uses 0 as the marker for no message.
     */
    public enum WPLoginResult {
        SUCCESS(0),
        INVALID_CREDENTIALS(R.string.wp_login_error_invalid_credentials),
        INVALID_PASSCODE(R.string.wp_login_error_invalid_passcode),
        NETWORK_ERROR(R.string.wp_login_error_network),
        SERVER_ERROR(R.string.wp_generic_servererror),
        SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE(R.string.wp_login_error_biometric_not_available),
        SECONDARY_LOGIN_PASSCODE_NOT_SET(R.string.wp_login_error_passcode_not_set),
        SECONDARY_LOGIN_INVALID_AUTH_TOKEN(R.string.wp_login_error_invalid_auth_token),
        SECONDARY_LOGIN_PASSWORD_CHANGE(R.string.wp_login_error_password_change);

        @StringRes
        private final int message;

        WPLoginResult(int message) {
            this.message = message;
        }

        /**
         * The message to show the user; empty for SUCCESS, never null.
         */
        public String getErrorMessage(Context context) {
            return message == 0 ? "" : context.getString(message);
        }
    }

    /**
     * The password travels as an intent extra to the activity, which sends it to the server.
     */
    public static void login(IWPOnLoginListener listener, String username, String password, int requestCode) {
        start(listener, WPLoginActivity.makePasswordIntent(context(listener), username, password), requestCode);
    }

    public static void loginWithPasscode(IWPOnLoginListener listener, String passcode, int requestCode) {
        start(listener, WPLoginActivity.makePasscodeIntent(context(listener), passcode), requestCode);
    }

    /**
     * Needs an earlier password sign-in that stored biometric set-up. Without it the activity
     * fails with SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE and sends no request.
     */
    public static void loginWithBiometric(IWPOnLoginListener listener, int requestCode) {
        start(listener, WPLoginActivity.makeBiometricIntent(context(listener)), requestCode);
    }

    /**
     * Whether a password sign-in on this device found a passcode set up for the account.
     */
    public static boolean isPasscodeEnabled(Context context) {
        return SecondaryLoginStore.isPasscodeEnabled(context);
    }

    /**
     * Whether a password sign-in on this device found biometric sign-in set up for the account.
     */
    public static boolean isBiometricEnabled(Context context) {
        return SecondaryLoginStore.isBiometricEnabled(context);
    }

    /**
     * The result that a failed sign-in carries; SERVER_ERROR when it carries none.
     */
    public static WPLoginResult getLoginResult(Intent data) {
        // A successful sign-in sets no data, so this returns SERVER_ERROR for it; callers must
        // check the result code first. Names come from the activity's fail, so valueOf finds them,
        // while any other text would throw IllegalArgumentException.
        String result = data == null ? null : data.getStringExtra(WPLoginActivity.EXTRA_LOGIN_RESULT);
        return result == null ? WPLoginResult.SERVER_ERROR : WPLoginResult.valueOf(result);
    }

    private static Context context(IWPOnLoginListener listener) {
        // requireContext throws if the fragment is not attached.
        return listener.getFragment() != null ? listener.getFragment().requireContext() : listener.getFragmentActivity();
    }

    private static void start(IWPOnLoginListener listener, Intent intent, int requestCode) {
        // Starting from the fragment delivers the result to the fragment's onActivityResult rather
        // than the activity's.
        if (listener.getFragment() != null) {
            listener.getFragment().startActivityForResult(intent, requestCode);
        } else {
            listener.getFragmentActivity().startActivityForResult(intent, requestCode);
        }
    }
}
