package com.evmetia.sdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.utils.SysHelper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only analytics client. init must run before logEvent or getAnalyticsData, since both
 * dereference the stored SDK. While APP_CLIENT_ID is -1, no user setup or event posting takes
 * place.
 */
public class AnalyticsKit {

    public static final String AUTH_KEY = "YOUR_AUTH_KEY";

    /**
     * SDK Client Id; -1 means no client id is set and analytics is not used.
     */
    public static int APP_CLIENT_ID = -1;

    /**
     * The App Id will always be 8 for MediNav SDK usage.
     */
    public static final int APP_ID_ANDROID_SDK = 8;

    private static final String SHARED_PREFS_NAME = "AnalyticksKit-SharedPref";

    private static final String URL_USER = "https://analytics-api.example/user";
    private static final String URL_USER_TOKEN = "https://analytics-api.example/user/token/%s";
    private static final String URL_GUID = "https://analytics-api.example/guid";
    private static final String URL_EVENT = "https://analytics-api.example/event";

    /**
     * AnalyticsKit Tag
     */
    public static final String TAG = AnalyticsKit.class.getSimpleName();

    /**
     * The SessionID remains constant throughout the lifecycle of the app, and is setup in the {@link #init(IEvmetiaSdk)} method.
     */
    public static String sessionId;

    private static IEvmetiaSdk evmetiaSdk;

    //NOTE: the evmetiaSdk must be initialized before any analytics calls are made.
    private static IEvmetiaSdk getEvmetiaSdk(){
        return evmetiaSdk;
    }

    private AnalyticsKit() {
    }

    /**
     * Each call replaces the session id. The HTTP calls in initData are synchronous and block this
     * caller for up to the 10 s connect and read timeouts per request.
     */
    public static void init(IEvmetiaSdk sdk) {
        Log.d(TAG, "com.evmetia.sdk.analytics.AnalyticsKit.init()");
        evmetiaSdk = sdk;
        // Generate a new SessionID
        sessionId = UUID.randomUUID().toString();

        // Only continue to the init data method if a client id is set.
        if(APP_CLIENT_ID != -1) {
            if (!initData(sdk.getContext())) {
                Log.e(TAG, "Analytics unavailable.");
            }
        }
    }

    /**
     * Get the current session id.
     * This will return the same sessionId for the life of the app.
     * @return String sessionId
     */
    public static String getSessionId(){
        return sessionId;
    }

    /**
     * If the GUID/Token and user_id already exist, then don't attempt to get or generate new values.
     * Returning a false will simply NOT attempt to log an event later.
     *
     * @param mContext the activity Context
     * @return true if setup was ok and we can attempt to log an event
     */
    private static boolean initData(final Context mContext) {
        // With no cached token, it creates a token and then a user remotely. With a cached token
        // but no user id, it looks the user up by token. It returns false on any failure, and
        // later events are then dropped because no user id is stored.
        boolean userIdFound = true;
        String userToken = getTokenLocal(mContext);
        if (userToken == null) {
            userToken = createTokenRemote();
            if (userToken == null) {
                //unable to generate a token, return failure state
                Log.e(TAG, "Unable to create new token/GUID for user.");
                return false;
            }
            final String userId = createUserRemote(userToken);
            if (userId == null) {
                //unable to generate a new user, return failure state
                Log.e(TAG, "Unable to create new user record.");
                return false;
            }
            // Both values are stored only after both remote calls succeed, so a failed user
            // creation caches nothing and the next init starts over from token creation.
            saveTokenLocal(mContext, userToken);
            saveUserLocal(mContext, userId);
            return true;
        }

        // Code below will only execute if we find a cached Token.

        userIdFound = getUserLocal(mContext) != null;
        // A token is already cached here, so the existing user is fetched by that token rather
        // than creating a new one.
        if (!userIdFound) {
            final String userTokenRemote = getUserRemote(userToken);
            if (userTokenRemote == null) {
                //unable to find user, return failure state
                Log.e(TAG, "Unable to find user record.");
                return false;
            }
            saveUserLocal(mContext, userTokenRemote);
        }
        //everything went fine, indicate success state
        return true;
    }

    private static String getTokenLocal(final Context mContext) {
        // Renaming this preferences file makes cached tokens and user ids unreachable, which
        // forces new ones to be created.
        final SharedPreferences sp = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("USER_TOKEN", null);
    }

    private static void saveTokenLocal(final Context mContext, final String token) {
        final SharedPreferences.Editor mEdit = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        mEdit.putString("USER_TOKEN", token);
        // apply() writes to disk asynchronously, but the new value is visible to getTokenLocal
        // right away.
        mEdit.apply();
    }

    private static String getUserLocal(final Context mContext) {
        final SharedPreferences sp = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString("USER_ID", null);
    }

    private static void saveUserLocal(final Context mContext, final String userId) {
        final SharedPreferences.Editor mEdit = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
        mEdit.putString("USER_ID", userId);
        mEdit.apply();
    }

    private static String createTokenRemote() {
        String token = null;
        // Without a network connection it returns null and sends no request.
        if (SysHelper.isNetworkAvailable(getEvmetiaSdk().getContext())) {
            try {
                final String url = SysHelper.getUrl(URL_GUID, true);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", AUTH_KEY)
                        .build();

                final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
                httpBuilder.connectTimeout(10, TimeUnit.SECONDS);
                httpBuilder.readTimeout(10, TimeUnit.SECONDS);
                OkHttpClient okHttpClient = httpBuilder.build();

                Response response = okHttpClient.newCall(request).execute();
                String resultString = response.body().string();
                Log.d(TAG, resultString);
                if (!TextUtils.isEmpty(resultString)) {

                    JSONObject resultJson = new JSONObject(resultString);
                    // Without "results" the token stays null.
                    token = resultJson.optString("results", null);
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "createTokenRemote: Couldn't generate a remote token", e);
            }
        }
        return token;
    }

    private static String createUserRemote(final String token) {
        // Without a client id no user can be created, so initData reports failure.
        if(APP_CLIENT_ID == -1) {
            return null;
        }
        String user_id = null;
        try {

            final String urlUser = SysHelper.getUrl(URL_USER, true);
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder
                    .add("token", token)
                    .add("client_id", String.valueOf(APP_CLIENT_ID))
                    .add("name", "TestUserSDK");
            RequestBody formBody = formBuilder.build();

            Request request2 = new Request.Builder()
                    .url(urlUser)
                    .addHeader("Authorization", AUTH_KEY)
                    .post(formBody)
                    .build();
            final OkHttpClient.Builder httpBuilder2 = new OkHttpClient.Builder();
            httpBuilder2.connectTimeout(10, TimeUnit.SECONDS);
            httpBuilder2.readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient2 = httpBuilder2.build();

            Response response2 = okHttpClient2.newCall(request2).execute();
            String resultString2 = response2.body().string();
            Log.d(TAG, resultString2);
            if (!TextUtils.isEmpty(resultString2)) {

                JSONObject resultJson = new JSONObject(resultString2);
                JSONObject results = resultJson.optJSONObject("results");
                if (results != null) {
                    user_id = results.optString("id", null);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "createUserRemote: " + e.getMessage(), e);
        }
        return user_id;
    }

    private static String getUserRemote(final String userToken) {
        String user_id = null;

        try {
            // The token is substituted for the %s in the user-by-token URL.
            final String url = String.format(SysHelper.getUrl(URL_USER_TOKEN, true), userToken);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", AUTH_KEY)
                    .build();

            final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            httpBuilder.connectTimeout(10, TimeUnit.SECONDS);
            httpBuilder.readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = httpBuilder.build();

            Response response = okHttpClient.newCall(request).execute();
            String resultString = response.body().string();
            Log.d(TAG, resultString);
            if (!TextUtils.isEmpty(resultString)) {

                JSONObject resultJson = new JSONObject(resultString);
                JSONArray results = resultJson.optJSONArray("results");
                // Only the first user in "results" is used; an empty array yields null.
                if (results != null && results.length() > 0) {
                    JSONObject firstUser = results.getJSONObject(0);
                    if (firstUser != null) {
                        user_id = firstUser.optString("id", null);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "getUserRemote: " + e.getMessage(), e);
        }
        return user_id;
    }

    /* 
     * ####################################################################################################################
     * #####################################  LOGGING AN EVENT ############################################################
     * ####################################################################################################################
     */

    /**
     * Log an event without data.
     * @param eventType {@link AnalyticsEventType} for the event type.
     */
    public static void logEvent(AnalyticsEventType eventType){
        logEvent(eventType, (String) null);
    }

    /**
     * Log an event, along with some optional data.
     * @param eventType {@link AnalyticsEventType} for the event type.
     * @param data String: Optional data to be logged. If there is no data, leave this as null.
     */
    public static void logEvent(AnalyticsEventType eventType, String data){
        logEvent(eventType, data, null);
    }
    /**
     * Log an event, along with some optional data.
     * @param eventType {@link AnalyticsEventType} for the event type.
     * @param data Map: Optional data to be logged. If there is no data, leave this as null.
     */
    public static void logEvent(AnalyticsEventType eventType, Map<String, String> data) {
        logEvent(eventType, data, null);
    }

    /**
     * Log an event, along with some optional data.
     * @param eventType {@link AnalyticsEventType} for the event type.
     * @param data Map: Optional data to be logged. If there is no data, leave this as null.
     * @param standAlone Map: used to log individual key/value pairs with the event, NOT stored within the JSON of the data variable.
     */
    public static void logEvent(AnalyticsEventType eventType, Map<String, String> data, Map<String, String> standAlone) {
        // The map is serialized to a JSON string and sent as "data". JSONObject.putOpt skips
        // entries whose key or value is null. The standAlone pairs are sent in every case.
        if (data != null && !data.isEmpty()) {
            final JSONObject dataJSON = new JSONObject();
            for (String key : data.keySet()) {
                String value = data.get(key);
                try {
                    dataJSON.putOpt(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "logEvent: " + e.getMessage(), e);
                    // This path and the empty-map path below log without data.
                    logEvent(eventType, (String) null, standAlone); //fall back to null data if there is an error.
                    return;
                }
            }
            logEvent(eventType, dataJSON.toString(), standAlone);
        } else {
            logEvent(eventType, (String) null, standAlone);
        }
    }


    /**
     * Log an event, along with some optional data.
     * @param eventType {@link AnalyticsEventType} for the event type.
     * @param data String: Optional data to be logged. If there is no data, leave this as null.
     * @param standAlone Map: used to log individual key/value pairs with the event, NOT stored within the JSON of the data variable.
     */
    public static void logEvent(final AnalyticsEventType eventType, final String data, final Map<String, String> standAlone) {
        // Every event runs on its own new thread. The event is silently dropped when there is no
        // client id, no stored user id, or no network, and it is never retried.
        new HandlerThread("sdkAnalyticsLogEventThread") {
            @Override
            public void run() {
                //make sure there is a valid CLIENT_ID
                if(APP_CLIENT_ID == -1){
                    return;
                }
                String userId = null;
                if(getEvmetiaSdk().getContext() != null) {
                    userId = getUserLocal(getEvmetiaSdk().getContext());
                }
                if (userId == null) {
                    return;
                }
                //make sure there is a network connection, if not, bail
                if (!SysHelper.isNetworkAvailable(getEvmetiaSdk().getContext())) {
                    return;
                }
                try {
                    final String url = SysHelper.getUrl(URL_EVENT, true);
                    // For example, version name "1.2" and code 12 give "1.2 (12)".
                    final String versionInfo = String.format("%s (%d)", SysHelper.getAppVersionName(getEvmetiaSdk().getContext()), SysHelper.getAppVersionCode(getEvmetiaSdk().getContext()));
                    Log.d(TAG, "versionInfo: " + versionInfo);

                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // "is_production" is "1" only for Environment.PROD, and "timestamp" is in
                    // whole seconds, for example 1700000000123 ms becomes "1700000000".
                    formBuilder
                            .add("sessionID", sessionId)
                            .add("app_id", String.valueOf(APP_ID_ANDROID_SDK))
                            .add("client_id", String.valueOf(APP_CLIENT_ID))
                            .add("type_id", String.valueOf(eventType.getId()))
                            .add("user_id", userId)
                            .add("is_production", getEvmetiaSdk().getEnvironment() == Environment.PROD ? "1" : "0")
                            .add("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                            .add("app_build_number", versionInfo);
                    // The "data" field is left out entirely when data is null.
                    if (data != null) {
                        formBuilder
                                .add("data", data);
                    }
                    if(standAlone != null && !standAlone.isEmpty()){
                        for(Map.Entry<String, String> entry: standAlone.entrySet()){
                            // Each standAlone pair is added as its own form field after the fixed
                            // ones. FormBody appends, so a key matching a fixed field name is sent
                            // twice.
                            formBuilder.add(entry.getKey(), entry.getValue());
                        }
                    }

                    RequestBody formBody = formBuilder
                            .build();

                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("Authorization", AUTH_KEY)
                            .post(formBody)
                            .build();

                    final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
                    httpBuilder.connectTimeout(10, TimeUnit.SECONDS);
                    httpBuilder.readTimeout(10, TimeUnit.SECONDS);
                    OkHttpClient okHttpClient = httpBuilder.build();

                    Response response = okHttpClient.newCall(request).execute();
                    String resultString = response.body().string();
                    Log.d(TAG, resultString);
                    if (!TextUtils.isEmpty(resultString)) {

                        JSONObject resultJson = new JSONObject(resultString);
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "logEvent thread: " + e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * Initialize a new Bundle, and populate it with the default values used in the AnalyticsKit.
     * @return Bundle
     */
    public static Bundle getAnalyticsData() {
        final Bundle bundle = new Bundle();
        // Without a client id the bundle is returned empty. Otherwise user_id may still be null if
        // setup never stored one.
        if (APP_CLIENT_ID == -1) {
            return bundle;
        }
        String userId = null;
        if(getEvmetiaSdk().getContext() != null) {
            userId = getUserLocal(getEvmetiaSdk().getContext());
        }
        bundle.putString("app_id", String.valueOf(APP_ID_ANDROID_SDK));
        bundle.putString("client_id", String.valueOf(APP_CLIENT_ID));
        bundle.putString("user_id", userId);
        bundle.putString("sessionID", sessionId);
        bundle.putString("is_production", getEvmetiaSdk().getEnvironment() == Environment.PROD ? "1" : "0");
        return bundle;
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    public static void shutdown(){
        // Nothing to release.
    }

}
