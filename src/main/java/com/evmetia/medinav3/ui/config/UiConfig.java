/*
 * Parses the UI configuration asset into section objects with Gson and keeps a list of change
 * listeners. load always returns a config. initLocalUi parses the asset again and copies each
 * section into the existing instance, so holders of this object see the new values. It then
 * notifies every listener with the asset name as the tag.
 */
package com.evmetia.medinav3.ui.config;

import android.content.Context;
import android.util.Log;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.ui.config.walkthrough.UiConfigPage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The module's UI configuration, read from its JSON asset. Screens that show it listen for
 * changes.
 */
public class UiConfig {
    public static final String ASSET = "medinav3-ui-config.json";

    @SerializedName("general")
    private UiConfigGeneral general;
    @SerializedName("directory")
    private UiConfigDirectory directory;
    @SerializedName("map")
    private UiConfigMap map;
    @SerializedName("profile")
    private UiConfigProfileRow.Profile profile;
    @SerializedName("walkthrough")
    private List<UiConfigPage> walkthroughPages;

    /**
     * transient keeps Gson from reading or writing it, and the initializer still runs through the
     * no-arg constructor. Copy-on-write lets a listener add or remove listeners while being
     * notified.
     */
    private final transient List<UiChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface UiChangedListener {
        void onUiChanged(String tag);
    }

    public static UiConfig load(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            UiConfig config = new Gson().fromJson(reader, UiConfig.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Log.e("UiConfig", "Unable to read " + ASSET, e);
        }
        // Any failure, including an empty asset that parses to null, falls back to an empty config
        // whose sections are null.
        return new UiConfig();
    }

    /**
     * Reads the local UI configuration again and tells the listeners.
     */
    public void initLocalUi() {
        UiConfig local = load(App.get());
        general = local.general;
        directory = local.directory;
        map = local.map;
        profile = local.profile;
        walkthroughPages = local.walkthroughPages;
        for (UiChangedListener listener : listeners) {
            listener.onUiChanged(ASSET);
        }
    }

    public void addOnUiChangedListener(UiChangedListener listener) {
        // Ignores a listener that is already registered, so each one is notified once per reload.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnUiChangedListener(UiChangedListener listener) {
        listeners.remove(listener);
    }

    public UiConfigGeneral getGeneral() {
        return general;
    }

    public UiConfigDirectory getDirectory() {
        return directory;
    }

    public UiConfigMap getMap() {
        return map;
    }

    public UiConfigProfileRow.Profile getProfile() {
        return profile;
    }

    public List<UiConfigPage> getWalkthroughPages() {
        // A fresh empty list when the key is absent; it is not stored, so additions to it are
        // lost.
        return walkthroughPages == null ? new java.util.ArrayList<>() : walkthroughPages;
    }
}
