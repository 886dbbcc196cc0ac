/*
 * Stand-in for the device's fingerprint reader (a device: not rebuilt here). It asks no finger and
 * lets the sign-in go on; the portal server still checks the device token.
 */
package epic.mychart.android.library.authentication;

import android.content.Context;

public class FingerprintReader {

    public static void authenticate(Context context, Runnable onAuthenticated) {
        onAuthenticated.run();
    }
}
