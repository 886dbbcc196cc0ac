/*
 * Sets app-wide static values and registers components once in onCreate, before any activity runs.
 * Other code reads these fields directly and looks the components up by key.
 */
package edu.uci.health.MyUCIHealth1;

import android.app.Application;
import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;

import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.springboard.HomePageComponent;

/**
 * The app: reads the brand configuration and the display's density, and registers the portal's
 * components, before any screen starts.
 */
public class MHApplication extends Application {
    /**
     * These statics are written only in onCreate and hold null, zero or false until it runs.
     */
    public static MHConfiguration brandConfiguration;
    public static float logicalDensity;
    /**
     * Displays of density 1.5 (hdpi) or lower get the compact spacing.
     */
    public static boolean isLowResolution;
    public static String version;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        brandConfiguration = new MHConfiguration(getAssets());
        logicalDensity = getResources().getDisplayMetrics().density;
        // A density of 1.5 gives true; 2.0 gives false.
        isLowResolution = logicalDensity <= 1.5f;
        version = BuildConfig.VERSION_NAME;

        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        // WPAPIHomepage fetches these components by the same keys and reports the home page as
        // unavailable if either is missing.
        provider.register(ComponentAPIKey.Application, new MyChartApplicationComponent(this));
        provider.register(ComponentAPIKey.HomePage, new HomePageComponent());
    }

    /**
     * Returns the application context, which lives as long as the process rather than any one
     * screen, or null before onCreate.
     */
    public static Context getContext() {
        return context;
    }
}
