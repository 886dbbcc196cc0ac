/*
 * onApplicationInit must run first: it copies the settings asset into App.config() and restores
 * the selected map id, which every other method reads. The venue configuration is parsed from the
 * selected venue's JSON on first use and kept until setSelectedMapId clears it. Stored queries are
 * looked up by key in App.db() and then run through run() against the selected map's database, so
 * their results change with the selected map. Cursor callbacks are lambdas, so they fill
 * one-element arrays or final lists that the method returns once the query is done.
 */
package com.evmetia.medinav3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ScreenshotUtils;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.Address;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.enums.PlaceLocationTypeToIcon;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.map.MapKit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The module's app-wide helper: the selected map and venue (kept in preferences), the venue's
 * configuration, and the stored queries of the query database (App.db()), which run against the
 * selected map's bundle.
 */
public class BaseAppHelper {
    private static final String PREFERENCES = "medinav3";
    private static final String KEY_SELECTED_MAP_ID = "selected_map_id";
    public static final String CONFIG_ASSET = "medinav3-config.json";

    /**
     * -1 means no map is selected; set by onApplicationInit and setSelectedMapId.
     */
    private int selectedMapId = -1;
    private VenueConfig venueConfig;
    private final ScreenshotUtils screenshotUtils = new ScreenshotUtils();

    /**
     * Runs once when App is built: reads the module's settings asset into App.config(), and
     * restores the selected map, or selects the licence's first map.
     */
    public void onApplicationInit() {
        // Every top-level key of the asset becomes an App.config() entry, with values in Gson's
        // generic types, so numbers arrive as Double.
        try (java.io.Reader reader = new java.io.InputStreamReader(App.get().getAssets().open(CONFIG_ASSET), java.nio.charset.StandardCharsets.UTF_8)) {
            Map<String, Object> settings = new Gson().fromJson(reader, new TypeToken<Map<String, Object>>() {}.getType());
            for (Map.Entry<String, Object> setting : settings.entrySet()) {
                App.config().put(setting.getKey(), setting.getValue());
            }
        } catch (java.io.IOException e) {
            // A missing or unreadable asset is only logged, so start-up continues with whatever
            // App.config() already holds.
            android.util.Log.e("BaseAppHelper", "Unable to read " + CONFIG_ASSET, e);
        }
        List<MapInfo> licensedMaps = EvmetiaSdk.getInstance().getLicensedMaps();
        // A stored choice wins; otherwise the licence's first map, or -1 when no maps are
        // licensed.
        selectedMapId = preferences().getInt(KEY_SELECTED_MAP_ID, licensedMaps.isEmpty() ? -1 : licensedMaps.get(0).getMapId());
    }

    public int getSelectedMapId() {
        return selectedMapId;
    }

    public void setSelectedMapId(int mapId) {
        selectedMapId = mapId;
        // Dropping the cached config makes the next venueConfig() call parse the new map's venue.
        venueConfig = null;
        preferences().edit().putInt(KEY_SELECTED_MAP_ID, mapId).apply();
    }

    /**
     * Whether the module's debug mode is on (CONFIG_DEBUG_MODE of the module's config).
     */
    public boolean isDebugModeEnabled() {
        return App.config().getBoolean("CONFIG_DEBUG_MODE", false);
    }

    /**
     * The venue of the selected map, or null when no map is selected.
     */
    public Venue getSelectedVenue() {
        // A new MapDao loads the venue on every call; any id below 0 gives null.
        return selectedMapId < 0 ? null : new MapDao(selectedMapId).getVenueByMapId(selectedMapId);
    }

    public void loadVenueConfigurations(Venue venue) {
        venueConfig = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {}, venue == null ? null : venue.getConfig());
    }

    private VenueConfig venueConfig() {
        if (venueConfig == null) {
            loadVenueConfigurations(getSelectedVenue());
        }
        return venueConfig;
    }

    /**
     * The place types whose distance from the user search shows, from the venue's configuration.
     */
    public List<PlaceLocationType> getNearestMeCategories() {
        // types() turns a missing list into an empty result, not null.
        return types(venueConfig().getNearestMeCategories());
    }

    /**
     * The place types that replace a stored query's results, or null when the venue configures
     * none for the key.
     */
    public List<PlaceLocationType> getOverrideCategoriesForQuery(String queryKey) {
        Map<String, List<Integer>> overrides = venueConfig().getQueryCategoryOverrides();
        // An absent key gives null, telling the caller there is no override; a key mapped to null
        // or to unknown ids gives an empty list instead.
        return overrides == null || !overrides.containsKey(queryKey) ? null : types(overrides.get(queryKey));
    }

    /**
     * Keeps order and duplicates and drops ids for which PlaceLocationType.fromInt returns null:
     * [a, unknown, a] gives [A, A].
     */
    private static ArrayList<PlaceLocationType> types(List<Integer> ids) {
        ArrayList<PlaceLocationType> types = new ArrayList<>();
        if (ids != null) {
            for (Integer id : ids) {
                PlaceLocationType type = PlaceLocationType.fromInt(id);
                if (type != null) {
                    types.add(type);
                }
            }
        }
        return types;
    }

    /**
     * The venue's default garage, or null when it configures none.
     */
    public Place getDefaultParkingPlace() {
        String mapId = venueConfig().getDefaultParkingMapId();
        Venue venue = getSelectedVenue();
        // Needs both a configured garage id and a selected venue; the garage is looked up by its
        // map id within that venue.
        return mapId == null || venue == null ? null : new MapDao(selectedMapId).getPlaceInVenueByMapId(venue.getID(), mapId);
    }

    /**
     * The venue's own zone banners (none when it configures none).
     */
    public List<CustomAlert> getCustomZoneAlertsForVenue(Venue venue) {
        // Parses the given venue's config afresh instead of using the cached one, so it works for
        // any venue, not only the selected one.
        VenueConfig config = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {}, venue == null ? null : venue.getConfig());
        // An absent customZoneAlerts key yields an empty list that callers can iterate.
        return config.getCustomZoneAlerts() == null ? new ArrayList<>() : config.getCustomZoneAlerts();
    }

    /**
     * The index of the banner for the alert's zone, or -1.
     */
    public int checkCustomZoneAlerts(List<CustomAlert> alerts, RegionAlert regionAlert) {
        // Linear scan: the first banner whose zone id equals the alert's wins, and banners without
        // a zone id never match.
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).getZoneId() != null && alerts.get(i).getZoneId().equals(regionAlert.getZoneId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The camera viewpoint that the map's venue configures for the floor, or null.
     */
    public UiConfigMap.CameraViewpoint getDefaultCameraViewpoint(int mapId, String floorMapId) {
        // Uses the map id passed in rather than the selected one, and parses that venue's config
        // without touching the cache.
        Venue venue = new MapDao(mapId).getVenueByMapId(mapId);
        Map<String, UiConfigMap.CameraViewpoint> viewpoints = venue == null ? null
                : JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {}, venue.getConfig()).getCameraViewpoints();
        // Viewpoints are keyed by floor map id; a floor without an entry gives null.
        return viewpoints == null ? null : viewpoints.get(floorMapId);
    }

    public ScreenshotUtils getScreenshotUtils() {
        return screenshotUtils;
    }

    /**
     * Shares the module's log (version, map, last fix) with a screenshot of the screen.
     */
    public void sendLogWithScreenshot(Activity activity) {
        LocationCoordinate last = LocationUtils.getLastLocation(activity);
        // Locale.US keeps digits ASCII whatever the device locale; the text has three lines:
        // version name with code, selected map id, and the last location or "none".
        String log = String.format(Locale.US, "%s (%d)\nmap %d\nlast location %s", SysHelper.getAppVersionName(activity),
                SysHelper.getAppVersionCode(activity), selectedMapId, last == null ? "none" : last.toString());
        screenshotUtils.share(activity, log);
    }

    /**
     * The place type's icon URL from the map bundle, or null.
     */
    public String getPlaceLocationTypeIcon(PlaceLocationType type) {
        // Icon URLs are keyed by place type id; an empty entry counts as missing.
        String icon = new MapDao(selectedMapId).getPlaceLocationTypeIcons().get(type.getId());
        return icon == null || icon.isEmpty() ? null : icon;
    }

    /**
     * The place type's icon drawable, or 0.
     */
    public int getPlaceLocationTypeIconResource(PlaceLocationType type) {
        // getIdentifier returns 0 when no drawable has the name that PlaceLocationTypeToIcon gives
        // for the type.
        return App.get().getResources().getIdentifier(PlaceLocationTypeToIcon.fromInt(type.getId()).getIcon(), "drawable", App.get().getPackageName());
    }

    /**
     * The stored query under the key, or null.
     */
    public DbQuery getQueryFromKey(String key) {
        // One-element holder, because the cursor lambda cannot assign a local variable.
        final DbQuery[] query = {null};
        // The key is bound as a ? argument rather than pasted into the SQL; only the first
        // matching row is read.
        App.db().query("SELECT key, model, query, params FROM queries WHERE key = ?", new String[]{key}, cursor -> {
            if (cursor.moveToFirst()) {
                DbQuery found = new DbQuery();
                found.setKey(cursor.getString(0));
                found.setModel(cursor.getString(1));
                found.setQuery(cursor.getString(2));
                // A NULL params column leaves the query's params unset; otherwise the column holds
                // a JSON object mapping string names to string values.
                if (!cursor.isNull(3)) {
                    found.setParams(new Gson().fromJson(cursor.getString(3), new TypeToken<HashMap<String, String>>() {}.getType()));
                }
                query[0] = found;
            }
        });
        return query[0];
    }

    public List<Place> getPlacesFromQuery(DbQuery query) {
        final List<Place> places = new ArrayList<>();
        run(query, cursor -> {
            // The cursor starts before the first row, so moveToNext visits every row;
            // MapDao.readPlace reads the current one.
            while (cursor.moveToNext()) {
                places.add(MapDao.readPlace(cursor));
            }
        });
        return places;
    }

    public List<Address> getAddressesFromQuery(DbQuery query) {
        final List<Address> addresses = new ArrayList<>();
        run(query, cursor -> {
            while (cursor.moveToNext()) {
                // Columns are found by name, so a query missing one, such as zip, yields a null
                // field instead of failing.
                addresses.add(new Address(text(cursor, "venue_id"), text(cursor, "street"), text(cursor, "city"),
                        text(cursor, "state"), text(cursor, "zip")));
            }
        });
        return addresses;
    }

    /**
     * The "url" of the query's first row, or null.
     */
    public String getUrlFromQuery(DbQuery query) {
        Map<String, String> row = getAppUrlsFromQuery(query);
        // Null both when the query returns no rows and when it has no url column.
        return row == null ? null : row.get("url");
    }

    /**
     * The query's first row by column name (such as appURL and googlePlayURL), or null.
     */
    public Map<String, String> getAppUrlsFromQuery(DbQuery query) {
        // Generic array creation is not allowed, so a raw Map array serves as the holder.
        final Map<String, String>[] row = new Map[]{null};
        run(query, cursor -> {
            if (cursor.moveToFirst()) {
                row[0] = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row[0].put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        });
        return row[0];
    }

    private void run(DbQuery query, com.evmetia.sdk.data.utils.DbQueryHandler handler) {
        // getQueryWithParams supplies the finished SQL, so no selection arguments are passed; the
        // query runs on the selected map's database.
        MapKit.getMapDatabase(selectedMapId).query(query.getQueryWithParams(), null, handler);
    }

    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for a missing column, which maps to null.
        return index < 0 ? null : cursor.getString(index);
    }

    private SharedPreferences preferences() {
        // Private mode and the fixed PREFERENCES name, so the selected map id persists across
        // launches.
        return App.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
