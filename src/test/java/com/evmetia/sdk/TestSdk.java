/*
 * Puts the SDK's and the app's static state back between Robolectric tests, and stands in for a
 * successful licence reply. reset reaches private statics by name through getStatic and setStatic,
 * closes open map databases and clears caches, so nothing from one test's application reaches the
 * next; it belongs in each test's setup, before any activity is built. startBehindTheLicenceCheck
 * sets up the home screen first, which starts the SDK, and only then calls grantLicence to hand
 * the SDK its licensed maps.
 */
package com.evmetia.sdk;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.Medinav;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.map.MapKit;

import edu.uci.health.MyUCIHealth1.Activities.MainActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test helper: resets the SDK's and the module's singletons between tests, and begins behind the
 * licence check through the SDK's own success path.
 */
public class TestSdk {

    /**
     * A field that has been renamed or removed makes getStatic or setStatic throw
     * IllegalStateException, so the test fails at setup instead of running on stale state.
     */
    public static void reset() {
        // the host starts no content providers; Picasso's takes its context from one
        if (getStatic(PicassoProvider.class, "context") == null) {
            Robolectric.setupContentProvider(PicassoProvider.class);
        }
        setStatic(EvmetiaSdk.class, "instance", null);
        setStatic(App.class, "thisInstance", null);
        setStatic(Medinav.class, "appDeepLinkHandler", null);
        setStatic(com.evmetia.sdk.location.LocationKit.class, "provider", null);
        // Every value is cast to DbHelper and closed before the map is cleared; a value of any
        // other type would throw ClassCastException.
        Map<?, ?> loadedMaps = (Map<?, ?>) getStatic(MapKit.class, "loadedMaps");
        for (Object map : loadedMaps.values()) {
            ((DbHelper) map).close();
        }
        loadedMaps.clear();
        setStatic(MapKit.class, "currentMapId", -1);
        setStatic(MapKit.class, "context", null);
        // FileProvider keeps the roots of the first test's app folders; each test has its own
        ((Map<?, ?>) getStatic(androidx.core.content.FileProvider.class, "sCache")).clear();
        AnalyticsKit.APP_CLIENT_ID = -1;
        CoreKit.config().put("CONFIG_CATCH_UNHANDLED_EXCEPTIONS", false);
        CoreKit.config().put("CONFIG_SERVER_BASE_URL", null);
    }

    /**
     * Starts the app's home screen, which starts the SDK, then begins behind the licence check with
     * map 3029 licensed.
     */
    public static MainActivity startBehindTheLicenceCheck() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantLicence(3029);
        return activity;
    }

    /**
     * What the licence server's yes would do: stores these licensed maps, marks the SDK ready and
     * calls the callback that initAsync kept. Each map's analytics id is its id / 100 (3029: 30).
     */
    public static void grantLicence(int... mapIds) {
        List<MapInfo> maps = new ArrayList<>();
        for (int mapId : mapIds) {
            // Integer division: 3029 / 100 gives 30, and any id from 3000 to 3099 would give the
            // same 30.
            maps.add(new MapInfo(mapId, "Map " + mapId, mapId / 100));
        }
        EvmetiaSdk.getInstance().licenceGranted(maps);
    }

    /**
     * getDeclaredField sees only fields declared on that class itself, not inherited ones; passing
     * null to get works because the field is static.
     */
    static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Field.set unboxes a boxed value such as -1 when the field is primitive; null for a primitive
     * field throws IllegalArgumentException, which this catch does not cover.
     */
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
