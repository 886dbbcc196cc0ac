/*
 * Serializes any object to a JSON string with Gson and stores it in one private preferences file;
 * reads parse it back into the class the caller names.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects kept in the module's preferences as Gson JSON.
 */
public class SharedPreferencesUtils {
    private static final String PREFERENCES = "medinav3_preferences";

    /**
     * Keeps the object under the key; null removes the key.
     */
    public static void saveToPreferences(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(value));
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.apply();
    }

    /**
     * The object kept under the key, or null.
     */
    public static Object getFromPreferences(Context context, String key, Class<?> type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    private static SharedPreferences preferences(Context context) {
        // The application context makes every caller share the same file, whatever context it
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
