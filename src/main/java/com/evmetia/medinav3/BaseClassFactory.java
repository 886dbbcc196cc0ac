/*
 * Subclasses call register in their constructor to bind each CLASS_* key to an implementation; get
 * and build then resolve keys at run time. The build* methods are public hooks that a subclass can
 * override to supply its own helper, UI config or database helper.
 */
package com.evmetia.medinav3;

import android.content.Context;

import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.sdk.data.utils.DbHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the module's screen and part keys to the classes that implement them.
 */
public abstract class BaseClassFactory {
    public static final String CLASS_LAUNCHER_ACTIVITY = "CLASS_LAUNCHER_ACTIVITY";
    public static final String CLASS_MAIN_DRAWER_ACTIVITY = "CLASS_MAIN_DRAWER_ACTIVITY";
    public static final String CLASS_MAIN_CONTAINER_ACTIVITY = "CLASS_MAIN_CONTAINER_ACTIVITY";
    public static final String CLASS_MAIN_WEB_VIEW_FRAGMENT = "CLASS_MAIN_WEB_VIEW_FRAGMENT";
    public static final String CLASS_SEARCH_ACTIVITY = "CLASS_SEARCH_ACTIVITY";
    public static final String CLASS_SEARCH_FAVORITES_ACTIVITY = "CLASS_SEARCH_FAVORITES_ACTIVITY";
    public static final String CLASS_PLACE_PROFILE_ACTIVITY = "CLASS_PLACE_PROFILE_ACTIVITY";
    public static final String CLASS_PARKING_PLACE_PROFILE_ACTIVITY = "CLASS_PARKING_PLACE_PROFILE_ACTIVITY";
    public static final String CLASS_STAFF_PROFILE_ACTIVITY = "CLASS_STAFF_PROFILE_ACTIVITY";
    public static final String CLASS_MAP_ROUTE_ACTIVITY = "CLASS_MAP_ROUTE_ACTIVITY";
    public static final String CLASS_ROUTE_BUILDER = "CLASS_ROUTE_BUILDER";
    public static final String CLASS_MEETME_MAIN_ACTIVITY = "CLASS_MEETME_MAIN_ACTIVITY";
    public static final String CLASS_MEETME_USERNAME_ACTIVITY = "CLASS_MEETME_USERNAME_ACTIVITY";
    public static final String CLASS_PARKING_PLANNER_ACTIVITY = "CLASS_PARKING_PLANNER_ACTIVITY";
    public static final String CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT = "CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT";

    /**
     * Keys are plain strings, so a misspelt key simply finds nothing; registering a key twice
     * keeps the later class.
     */
    private final Map<String, Class<?>> classes = new HashMap<>();

    protected void register(String key, Class<?> implementation) {
        classes.put(key, implementation);
    }

    /**
     * The class registered for the key, or null.
     */
    public Class<?> get(String key) {
        // Null for an unregistered key, so callers must check before using the class.
        return classes.get(key);
    }

    /**
     * A new instance of the class registered for the key, or null when none is.
     */
    public Object build(String key) {
        Class<?> implementation = get(key);
        if (implementation == null) {
            return null;
        }
        try {
            // Needs a no-argument constructor the factory can access; a missing one, an abstract
            // class or a throwing constructor becomes an IllegalStateException naming the key.
            return implementation.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + key, e);
        }
    }

    public BaseAppHelper buildAppHelper() {
        return new BaseAppHelper();
    }

    public UiConfig buildUiConfig() {
        // Each call invokes UiConfig.load with the application context.
        return UiConfig.load(App.get());
    }

    public DbHelper buildDbHelper(Context context, String name) {
        // A new DbHelper on each call, for the named database.
        return new DbHelper(context, name);
    }
}
