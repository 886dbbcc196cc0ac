/*
 * init builds App; after that, loadMap, isMapDownloading and openLink work on the selected map
 * that App.helper() holds. The host's link-sharing handler is kept in a static field.
 */
package com.evmetia.medinav3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.map.MapKit;

/**
 * The wayfinding module's entry points for the host app.
 */
public class Medinav {
    private static final String TAG = Medinav.class.getSimpleName();
    /**
     * Null until the host calls setAppDeepLinkHandler; shared by all callers of
     * getAppDeepLinkHandler.
     */
    private static AppDeepLinkHandler appDeepLinkHandler;

    /**
     * Shares a description and a link through the host app.
     */
    public interface AppDeepLinkHandler {
        void handleLink(Activity context, String description, String link);
    }

    public static void init(Application application) {
        new App(application);
    }

    /**
     * Loads the selected map's bundle, when a map is selected.
     */
    public static void loadMap() {
        // Ids of 0 and below, including the -1 for no selection, skip loading.
        if (App.helper().getSelectedMapId() > 0) {
            MapKit.loadMap(App.get(), App.helper().getSelectedMapId());
        }
    }

    public static boolean isMapDownloading() {
        // Short-circuits before init, so App.helper() is never touched then.
        return App.isInitialized() && MapKit.isDownloadingInBackground(App.helper().getSelectedMapId());
    }

    /**
     * Opens a link such as "medinav://home/?venue_map_id=3029" or "medinav://map/?venue_map_id=3029&map_id=...".
     * A link with a licensed map id selects that map's venue and opens the module's drawer; a link
     * without one opens the module's launcher. The link goes along as the intent's data.
     */
    public static void openLink(Activity activity, String link) {
        Uri uri = Uri.parse(link);
        // Null when the link has no venue_map_id, which sends the user to the launcher.
        String mapId = uri.getQueryParameter("venue_map_id");
        String target = BaseClassFactory.CLASS_LAUNCHER_ACTIVITY;
        if (mapId != null) {
            // The id must be a decimal integer; parseInt throws NumberFormatException otherwise.
            int id = Integer.parseInt(mapId);
            if (DataKit.getMapInfoForId(id) == null) {
                Log.e(TAG, "Map " + id + " is not on the licence");
                return;
            }
            // Only a different map is selected and loaded; a link for the current map skips both.
            // For example, venue_map_id=12 while map 12 is selected goes straight to the drawer.
            if (id != App.helper().getSelectedMapId()) {
                App.helper().setSelectedMapId(id);
                loadMap();
            }
            target = BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY;
        }
        Class<?> activityClass = App.factory().get(target);
        // Null when the factory has no class for the key; the link is then dropped with a log
        // line.
        if (activityClass == null) {
            Log.e(TAG, "No screen for " + target);
            return;
        }
        activity.startActivity(new Intent(activity, activityClass).setData(uri));
    }

    public static void setAppDeepLinkHandler(AppDeepLinkHandler handler) {
        appDeepLinkHandler = handler;
    }

    public static AppDeepLinkHandler getAppDeepLinkHandler() {
        return appDeepLinkHandler;
    }
}
