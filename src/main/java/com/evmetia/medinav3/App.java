/*
 * Holds the app-wide singletons (application context, app helper, class factory, SDK config, UI
 * config and database helper) behind static accessors, setting itself as the single shared
 * instance when constructed. Construction builds the class factory first, then takes the supplied
 * helper or asks the factory for one, then the UI config, SDK config and a database helper on
 * "medinav3-query.db". It also registers activity lifecycle logging and, unless configuration
 * turns it off, a default uncaught-exception handler that relaunches the app. The accessors read
 * the last constructed instance, so calling them before any App exists throws
 * NullPointerException.
 */
package com.evmetia.medinav3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.utils.DbHelper;

public class App {

    public static final String TAG = App.class.getSimpleName();

    /**
     * Last constructed instance; each constructor overwrites it before initialising, because
     * initializeInstances reaches its own fields through the static accessors.
     */
    private static App thisInstance;

    private Application appInstance;
    private BaseAppHelper helperInstance;
    private BaseClassFactory classFactoryInstance;
    private Config configInstance;
    private UiConfig uiConfigInstance;
    private DbHelper dbHelperInstance;

    public static BaseClassFactory factory() {
        return thisInstance.classFactoryInstance;
    }

    public static Config config() {
        return thisInstance.configInstance;
    }

    public static UiConfig ui() {
        return thisInstance.uiConfigInstance;
    }

    public static Context get() {
        return thisInstance.appInstance;
    }

    public static BaseAppHelper helper() {
        return thisInstance.helperInstance;
    }

    public static DbHelper db() {
        return thisInstance.dbHelperInstance;
    }

    /**
     * Passes null so that initializeInstances asks the class factory to build the helper.
     */
    public App(Application appInstance) {
        thisInstance = this;
        this.appInstance = appInstance;

        /**
         * An app helper instance is initialized when calling
         * the factory helper method.
         */
        initializeInstances(null);
    }

    public App(Application appInstance, BaseAppHelper helperInstance) {
        thisInstance = this;
        this.appInstance = appInstance;
        initializeInstances(helperInstance);
    }

    /**
     * Order matters: the factory must exist before App.factory() is called, and the helper must be
     * set before App.helper().onApplicationInit() runs, or those calls hit null fields.
     */
    private void initializeInstances(BaseAppHelper helperInstance) {
        this.classFactoryInstance = new ClassFactory();
        if (helperInstance != null) {
            this.helperInstance = helperInstance;
        } else {
            this.helperInstance = App.factory().buildAppHelper();
        }
        this.uiConfigInstance = App.factory().buildUiConfig();
        this.configInstance = new Config();
        App.helper().onApplicationInit();
        this.dbHelperInstance = App.factory().buildDbHelper(appInstance, "medinav3-query.db");
        initDebug();
    }

    /**
     * True once any constructor has started, since thisInstance is set before initialisation runs.
     */
    public static boolean isInitialized() {
        return thisInstance != null;
    }

    /**
     * Logging callbacks are registered for every activity of the application.
     */
    private void initDebug() {

        this.appInstance.registerActivityLifecycleCallbacks(lifecycleCallbacks);


        // The handler is installed when the config key is absent, because the default passed is
        // true.
        if (CoreKit.config().getBoolean("CONFIG_CATCH_UNHANDLED_EXCEPTIONS", true)) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread th, Throwable ex) {
                    Log.e(TAG, "============================== uncaughtException ============================== ");
                    // Relaunches through the launcher activity found for the app context, or falls
                    // back to the class registered in the factory when none is found.
                    Class launcherActivityClass = SysHelper.getLauncherActivityClass(App.get().getApplicationContext());
                    if (launcherActivityClass != null) {
                        SysHelper.triggerRebirth(App.get().getApplicationContext(),
                                new Intent(App.get().getApplicationContext(), launcherActivityClass));
                    } else {
                        restartUsingSdkLauncher();
                    }
                }

                private void restartUsingSdkLauncher() {
                    Log.e(TAG, "============================== restartUsingSdkLauncher ============================== ");
                    // Fallback launcher class taken from the factory's registry under
                    // CLASS_LAUNCHER_ACTIVITY.
                    Class launcherActivityClass = (Class) App.factory().get(BaseClassFactory.CLASS_LAUNCHER_ACTIVITY);
                    SysHelper.triggerRebirth(App.get().getApplicationContext(),
                            new Intent(App.get().getApplicationContext(), launcherActivityClass));
                }
            });
        }
    }

    /**
     * Each callback logs under the "MEDINAV_SDK" tag a multi-line text with the activity's
     * toString and isFinishing flag.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            String tag = "*** onActivityCreated (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            // The bundle is null when the activity is created fresh rather than restored, which
            // logs as "NULL".
            tag += " . savedInstanceState: " + (bundle == null ? "NULL" : bundle.toString()) + "\n";
            Log.d("MEDINAV_SDK", tag);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String tag = "*** onActivityStarted (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", tag);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String tag = "*** onActivityResumed (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", tag);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String tag = "*** onActivityPaused (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", tag);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String tag = "*** onActivityStopped (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", tag);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            String tag = "*** onActivitySaveInstanceState (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            // Logs the state bundle the activity is about to save, or "NULL".
            tag += " . outState: " + (bundle == null ? "NULL" : bundle.toString()) + "\n";
            Log.d("MEDINAV_SDK", tag);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String tag = "*** onActivityDestroyed (" + activity.toString() + ")\n";
            tag += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", tag);
        }
    };
}
