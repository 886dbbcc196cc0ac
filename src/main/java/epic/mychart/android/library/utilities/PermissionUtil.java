/*
 * Requests runtime permissions and routes the answer to a callback. requestPermissions stores the
 * callback, the refusal behaviour and the alert's title and message in static fields and asks the
 * system with a fixed request code. The activity then forwards its onRequestPermissionsResult
 * here, which uses the stored callback once. Only one request can wait at a time: a second request
 * replaces the first one's callback. hasPermission and getAppSettingsIntent stand apart from this
 * flow.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * Runtime permissions: checks, requests whose answers reach a callback, and the app's settings page.
 */
public class PermissionUtil {
    /**
     * Marks requests made here, so answers to the activity's other requests are ignored.
     */
    private static final int REQUEST_CODE = 4711;
    /**
     * Set by requestPermissions and cleared when its answer arrives, so a repeated or stray result
     * does nothing.
     */
    private static PermissionCallback pending;
    /**
     * These three are read only when a permission is refused for good, to decide on the alert and
     * build it.
     */
    private static DeniedPermissionBehaviorEnum pendingBehavior;
    private static int pendingTitle;
    private static int pendingMessage;

    /** What to do when the user refused a permission for good ("don't ask again"). */
    public enum DeniedPermissionBehaviorEnum {
        /** Explain in an alert that the permission is off and can only be turned on in settings. */
        SHOW_IF_NEVER_ASK_AGAIN
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionRequestCancelled();

        void onPermissionDeniedPermanently();

        void onPermissionDenied();
    }

    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The system page of this app's settings, where its permissions are changed. */
    public static Intent getAppSettingsIntent(Context context) {
        // Opens the settings page of this app's own package, where a permission refused for good
        // can be turned back on.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
    }

    /**
     * Asks for the permissions; the answer arrives through the activity's onRequestPermissionsResult
     * and reaches the callback.
     */
    public static void requestPermissions(MyChartActivity activity, String[] permissions, DeniedPermissionBehaviorEnum behavior,
            int titleRes, int messageRes, PermissionCallback callback) {
        // Replaces any callback still waiting for an answer.
        pending = callback;
        pendingBehavior = behavior;
        pendingTitle = titleRes;
        pendingMessage = messageRes;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * Hands the answer to a request made here to its callback; answers to other requests are left alone.
     */
    public static void onRequestPermissionsResult(MyChartActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a repeated answer after the callback was used, are left
        // untouched.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionCallback callback = pending;
        // Cleared before calling out, so this answer reaches the callback at most once, even if
        // the callback starts a new request.
        pending = null;
        // An empty result means the request was interrupted before the user answered, so it is
        // reported as cancelled.
        if (grantResults.length == 0) {
            callback.onPermissionRequestCancelled();
            return;
        }
        // The first refused permission decides the outcome and ends the method;
        // onPermissionGranted needs every result granted. For example, results {granted, denied}
        // end in a refusal branch for the second permission.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // After a refusal the rationale flag is true only when the system will still ask
                // again, which makes this an ordinary denial; false after a refusal means "don't
                // ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    callback.onPermissionDenied();
                } else {
                    // The alert only explains; its OK button has no action, and the callback is
                    // told either way.
                    if (pendingBehavior == DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN) {
                        new AlertDialog.Builder(activity).setTitle(pendingTitle).setMessage(pendingMessage)
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                    callback.onPermissionDeniedPermanently();
                }
                return;
            }
        }
        callback.onPermissionGranted();
    }
}
