package com.evmetia.sdk.core.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Restarts the app: starts the intent in a new task, then ends this process.
     */
    public static void triggerRebirth(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }
}
