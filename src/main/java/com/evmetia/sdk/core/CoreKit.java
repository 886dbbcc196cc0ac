/*
 * One static Config shared by the whole process, filled by init from a JSON asset in the app's
 * assets. A value put into the config before init wins over the asset's value, so code can
 * override asset settings by putting them first. Any failure to open or parse the asset is logged
 * and leaves the config as it was.
 */
package com.evmetia.sdk.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Holds the SDK's settings, read from the settings asset when the SDK starts.
 */
public class CoreKit {
    public static final String SETTINGS_ASSET = "evmetia-settings.json";
    private static final Config config = new Config();

    public static Config config() {
        return config;
    }

    /**
     * Adds the settings asset's values; keys put before keep the values they were given.
     */
    public static void init(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_ASSET), StandardCharsets.UTF_8)) {
            // Gson reads JSON numbers as Double into an Object map, so a setting of 5 comes back
            // from getString as "5.0".
            Map<String, Object> settings = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            for (Map.Entry<String, Object> entry : settings.entrySet()) {
                // Only absent or null keys are filled, so calling init again never overwrites a
                // value.
                if (config.get(entry.getKey()) == null) {
                    config.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            Log.e("CoreKit", "Unable to read " + SETTINGS_ASSET, e);
        }
    }
}
