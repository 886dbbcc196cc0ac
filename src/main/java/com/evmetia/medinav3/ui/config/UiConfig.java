package com.evmetia.medinav3.ui.config;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The module's UI configuration, read from its JSON asset.
 */
public class UiConfig {
    public static final String ASSET = "medinav3-ui-config.json";

    public static UiConfig load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            UiConfig config = new Gson().fromJson(reader, UiConfig.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Log.e("UiConfig", "Unable to read " + ASSET, e);
        }
        return new UiConfig();
    }
}
