/*
 * Stateless static helpers over Android system services. They find the launcher activity, restart
 * the process, rewrite service URLs from the SDK's settings, query the network, package version,
 * screen density and permissions, and hide the keyboard. getUrl reads CoreKit's config, so
 * settings-based bases apply only after CoreKit.init has run.
 */
package com.evmetia.sdk.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evmetia.sdk.core.CoreKit;

/**
 * System helpers of the SDK.
 */
public class SysHelper {

    /**
     * The class of the package's launcher activity, or null when it has none.
     */
    public static Class getLauncherActivityClass(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component == null) {
            return null;
        }
        try {
            // Class.forName also runs the class's static initializers. An unknown name gives null.
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Restarts the app: starts the intent in a new task, then ends this process.
     */
    public static void triggerRebirth(Context context, Intent intent) {
        // CLEAR_TASK removes the existing task's activities and works only together with NEW_TASK,
        // which also lets a non-activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Ends the process right after the start request, so no code after this call in the caller
        // ever runs.
        Runtime.getRuntime().exit(0);
    }

    /**
     * The URL to call: with useSettings, the service's scheme and host give way to the base URL
     * that the SDK's settings give the service (CONFIG_&lt;HOST&gt;_BASE_URL, e.g. CONFIG_ANALYTICS_BASE_URL
     * for analytics-api.example), keeping path and query.
     */
    public static String getUrl(String url, boolean useSettings) {
        Uri uri = Uri.parse(url);
        if (!useSettings || uri.getHost() == null) {
            return url;
        }
        // The service name is the host's first label, cut at a dot or dash and upper-cased. Host
        // maps.example gives MAPS, so the setting read is CONFIG_MAPS_BASE_URL.
        String service = uri.getHost().split("[.-]")[0].toUpperCase(java.util.Locale.US);
        String base = CoreKit.config().getString("CONFIG_" + service + "_BASE_URL");
        if (base == null) {
            return url;
        }
        // The base's trailing slashes are removed because the encoded path begins with one. A base
        // ending "/api/" with path "/v1/events" and query "x=1" ends "/api/v1/events?x=1". Any
        // fragment of the URL is dropped.
        return base.replaceAll("/+$", "") + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // Only a connected active network counts; a network still connecting, or no network, gives
        // false.
        return network != null && network.isConnected();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // When the package info can't be found, the name is "" and the code is 0 instead of an
        // exception.
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static float dpToPx(Context context, int dp) {
        // 16 dp at density 2.0 gives 32.0 px, and the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void hideSoftKeyboard(android.app.Activity activity) {
        // A null activity or no focused view does nothing, since there is no window token to hide
        // the keyboard from.
        android.view.View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Logs the calling method's name (debug).
     */
    public static void logMethod() {
        // Index 3 skips the frames that getStackTrace and logMethod add on Android, so it points
        // at logMethod's caller, whose class name becomes the log tag.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        android.util.Log.d(caller.getClassName(), caller.getMethodName());
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks this app's own process, so a permission that is declared but not granted at
        // runtime gives false.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
