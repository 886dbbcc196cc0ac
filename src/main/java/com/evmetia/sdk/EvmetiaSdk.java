/*
 * A process-wide singleton that holds the SDK's state: the application context, the server
 * environment, the ready flag, the caller's init callback and the licensed maps. initAsync first
 * loads the settings. A background thread then posts the API key, package name and environment
 * name as JSON to the licence endpoint. Every outcome is posted to the main looper, so the
 * callback and licenceGranted always run on the main thread. The background thread reads the
 * environment when it builds the request body, so setEnvironment belongs before initAsync.
 */
package com.evmetia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.map.MapKit;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wayfinding SDK's entry point. initAsync sends the API key to the SDK's licence server; only
 * the server's yes makes the SDK ready and stores the maps that the licence covers.
 */
public class EvmetiaSdk implements IEvmetiaSdk {
    private static final String TAG = EvmetiaSdk.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process. The synchronized
     * getter stops two threads from each creating an instance.
     */
    private static EvmetiaSdk instance;

    private Context context;
    /**
     * Stays PROD unless setEnvironment is called, and its name() is sent in the licence request.
     */
    private Environment environment = Environment.PROD;
    /**
     * Only licenceGranted sets this, and this class never sets it back to false, so a later failed
     * initAsync leaves it true.
     */
    private boolean ready;
    private SdkInitCallback callback;
    /**
     * Empty until the server grants the licence, when licenceGranted replaces it with a copy of
     * the server's list.
     */
    private List<MapInfo> licensedMaps = Collections.emptyList();

    /**
     * Each initAsync run ends in exactly one of these calls, made on the main thread. onSuccess
     * follows a parsed 200 answer. onFail carries any other HTTP status. onException covers a
     * throw while connecting, writing, reading or parsing.
     */
    public interface SdkInitCallback {
        void onSuccess();

        void onFail(int errorCode);

        void onException(Throwable throwable);
    }

    public static synchronized EvmetiaSdk getInstance() {
        if (instance == null) {
            instance = new EvmetiaSdk();
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public List<MapInfo> getLicensedMaps() {
        return licensedMaps;
    }

    /**
     * Keeps the callback and asks the licence server, off the main thread, whether the key is
     * licensed. The answer comes back on the main thread: the server's refusal as onFail with its
     * status, no answer as onException.
     */
    public void initAsync(Context context, final String apiKey, SdkInitCallback callback) {
        // Keeps the application context rather than the one passed in, so the singleton doesn't
        // hold an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
        // The settings have to be loaded before the next line reads the base URL. Without
        // CONFIG_SERVER_BASE_URL the string starts with "null", the URL can't be built on the
        // background thread, and the caller gets onException.
        CoreKit.init(this.context);
        final String url = CoreKit.config().getString("CONFIG_SERVER_BASE_URL") + "/sdk/licence";
        final String packageName = this.context.getPackageName();
        // Every result goes through this main-looper handler, so no callback runs on the network
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    JsonObject request = new JsonObject();
                    request.addProperty("apiKey", apiKey);
                    request.addProperty("packageName", packageName);
                    request.addProperty("environment", environment.name());
                    // try-with-resources closes the body stream once the JSON is written, before
                    // the status is read.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // getResponseCode blocks until the server answers. Any status other than 200
                    // counts as a refusal, including other 2xx codes: a 204 answer becomes
                    // onFail(204).
                    final int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        // The callback field is read when the posted task runs, so if a later
                        // initAsync has replaced the callback, the newer one receives this answer.
                        main.post(() -> getCallback().onFail(status));
                        return;
                    }
                    final List<MapInfo> maps;
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        JsonObject answer = new Gson().fromJson(reader, JsonObject.class);
                        // Expects a body like {"maps": [{"mapId": …, "name": …, "analyticsId": …},
                        // …]}. Gson fills each MapInfo through its @SerializedName keys.
                        maps = new Gson().fromJson(answer.get("maps"), new TypeToken<List<MapInfo>>() {}.getType());
                    }
                    main.post(() -> licenceGranted(maps));
                } catch (final Exception e) {
                    Log.e(TAG, "Licence check failed", e);
                    main.post(() -> getCallback().onException(e));
                }
            }
        }).start();
    }

    private SdkInitCallback getCallback() {
        return callback;
    }

    /**
     * The licence server's yes: stores the licensed maps, marks the SDK ready and tells the kept
     * callback, where the app loads its selected map. Analytics then starts under that map's
     * analytics id.
     */
    void licenceGranted(List<MapInfo> maps) {
        // Stores a copy, so later changes to the list Gson built don't reach the stored one.
        licensedMaps = new ArrayList<>(maps);
        ready = true;
        // The callback may be null if initAsync was given null, and the licence still takes
        // effect.
        if (callback != null) {
            callback.onSuccess();
        }
        // Runs after onSuccess, so the map the app selects in its callback is the one whose
        // analytics id is used. When the lookup gives null, APP_CLIENT_ID keeps its earlier value.
        MapInfo selected = DataKit.getMapInfoForId(MapKit.getCurrentMapId());
        if (selected != null) {
            AnalyticsKit.APP_CLIENT_ID = selected.getAnalyticsId();
        }
        // the analytics service is called synchronously: off the main thread
        new Thread(() -> AnalyticsKit.init(this)).start();
    }
}
