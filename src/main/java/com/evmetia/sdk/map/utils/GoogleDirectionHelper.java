/*
 * Builds a directions request URL, fetches it on a background thread and hands the raw JSON back
 * to the main thread. DirectionResult then parses route points or legs on demand. A caller fills a
 * DirectionRequest with the key, start, destination and optional mode and waypoints, then passes
 * it to getDirections with a listener. The listener gets onStart at once, and later onResponse
 * with either the response body or null when the call threw. Parse errors are logged and give
 * empty lists rather than exceptions.
 */
package com.evmetia.sdk.map.utils;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.SysHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the directions service (its URL a setting of the SDK, CONFIG_DIRECTIONS_BASE_URL) for an
 * outdoor route between two coordinates. The answer is the service's JSON: status, then routes,
 * each with bounds and legs of steps.
 */
public class GoogleDirectionHelper {
    private static final String TAG = GoogleDirectionHelper.class.getSimpleName();
    private static final String DIRECTIONS_URL = "https://directions-api.example/maps/api/directions/json";

    /**
     * Each getDirections call invokes onStart once and then posts one onResponse.
     */
    public interface OnDirectionResponseListener {
        void onStart();

        /**
         * The service's answer, or null when it could not be reached.
         */
        void onResponse(DirectionResult result);
    }

    /**
     * Mutable holder of the query values. Start and destination must be set before getDirections,
     * because toUrl reads their coordinates without a null check.
     */
    public static class DirectionRequest {
        private final String key;
        private LocationCoordinate start;
        private LocationCoordinate destination;
        /**
         * Sent unchanged as the mode parameter; this default applies when setMode is never called.
         */
        private String mode = "driving";
        /**
         * Starts empty, so no waypoints parameter is sent unless a non-empty list is set.
         */
        private ArrayList<Location> wayPoints = new ArrayList<>();

        public DirectionRequest(String key) {
            this.key = key;
        }

        public void setStart(LocationCoordinate start) {
            this.start = start;
        }

        public void setDestination(LocationCoordinate destination) {
            this.destination = destination;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setWayPoints(ArrayList<Location> wayPoints) {
            this.wayPoints = wayPoints;
        }

        /**
         * Appends origin, destination, mode, the optional waypoints and then key, with Uri.Builder
         * encoding each value. It runs on the worker thread inside getDirections, so a missing
         * start or destination throws there and ends as a null result.
         */
        String toUrl() {
            Uri.Builder url = Uri.parse(SysHelper.getUrl(DIRECTIONS_URL, true)).buildUpon()
                    .appendQueryParameter("origin", point(start.getLatitude(), start.getLongitude()))
                    .appendQueryParameter("destination", point(destination.getLatitude(), destination.getLongitude()))
                    .appendQueryParameter("mode", mode);
            // Waypoints are joined with a bar: for (1.5, 2.25) then (3, 4) the value is
            // 1.5000000,2.2500000|3.0000000,4.0000000.
            if (!wayPoints.isEmpty()) {
                StringBuilder points = new StringBuilder();
                for (Location wayPoint : wayPoints) {
                    // No separator goes before the first point, so the list neither starts nor
                    // ends with a bar.
                    points.append(points.length() == 0 ? "" : "|").append(point(wayPoint.getLatitude(), wayPoint.getLongitude()));
                }
                url.appendQueryParameter("waypoints", points.toString());
            }
            return url.appendQueryParameter("key", key).build().toString();
        }

        /**
         * Locale.US keeps a dot as the decimal mark; a locale that writes a decimal comma would
         * run into the comma between latitude and longitude. Seven decimals keep a position to
         * about a centimetre.
         */
        private static String point(double latitude, double longitude) {
            return String.format(Locale.US, "%.7f,%.7f", latitude, longitude);
        }
    }

    /**
     * Wraps the raw body and parses nothing until a getter is called; each getter call parses the
     * whole string again.
     */
    public static class DirectionResult {
        /**
         * May hold an error body or an empty string, not only a successful answer.
         */
        private final String json;

        public DirectionResult(String json) {
            this.json = json;
        }

        public String getJsonResultAsString() {
            return json;
        }

        /**
         * The points of each route: the start of its first step, then the end of every step.
         */
        public List<List<LocationCoordinate>> getRoutePoints() {
            // For one route of two legs with two steps each, the list gets the first step's start
            // and then four ends, five points in all.
            List<List<LocationCoordinate>> routes = new ArrayList<>();
            try {
                // A missing routes array gives an empty list; text that is not a JSON object
                // throws and also ends with an empty list.
                JSONArray routeArray = new JSONObject(json).optJSONArray("routes");
                for (int r = 0; routeArray != null && r < routeArray.length(); r++) {
                    List<LocationCoordinate> points = new ArrayList<>();
                    // A route without legs, or a leg without steps, throws: that route and every
                    // later one are dropped, while routes already added stay in the result.
                    JSONArray legs = routeArray.getJSONObject(r).getJSONArray("legs");
                    for (int l = 0; l < legs.length(); l++) {
                        JSONArray steps = legs.getJSONObject(l).getJSONArray("steps");
                        for (int s = 0; s < steps.length(); s++) {
                            // Only the first step of the whole route adds its start; every later
                            // step, in any leg, adds only its end.
                            if (points.isEmpty()) {
                                points.add(coordinate(steps.getJSONObject(s).getJSONObject("start_location")));
                            }
                            points.add(coordinate(steps.getJSONObject(s).getJSONObject("end_location")));
                        }
                    }
                    // A route whose legs hold no steps is still added, as an empty list.
                    routes.add(points);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unreadable directions", e);
            }
            return routes;
        }

        /**
         * The legs of the first route.
         */
        public List<JSONObject> getRouteLegs() {
            List<JSONObject> legs = new ArrayList<>();
            try {
                JSONArray routes = new JSONObject(json).optJSONArray("routes");
                // Only the first route is read; a missing or empty routes array leaves the list
                // empty.
                JSONArray legArray = routes == null || routes.length() == 0 ? null : routes.getJSONObject(0).getJSONArray("legs");
                for (int i = 0; legArray != null && i < legArray.length(); i++) {
                    legs.add(legArray.getJSONObject(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, "Unreadable directions", e);
            }
            return legs;
        }

        /**
         * Reads lat and lng as doubles; a missing key throws JSONException to the caller's catch.
         */
        private static LocationCoordinate coordinate(JSONObject point) throws JSONException {
            return new LocationCoordinate(point.getDouble("lat"), point.getDouble("lng"));
        }
    }

    /**
     * Calls the service off the main thread; the listener hears onStart, then onResponse, on the main
     * thread.
     */
    public void getDirections(final DirectionRequest request, final OnDirectionResponseListener listener) {
        // Created on the calling thread but bound to the main looper, so the worker thread can
        // post back to the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Runs synchronously on whichever thread calls getDirections, before the worker starts.
        listener.onStart();
        new Thread(() -> {
            // Stays null if anything in the try throws, and the listener receives that null as the
            // unreachable case.
            DirectionResult result = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.toUrl()).openConnection();
                // Ten seconds each for connecting and for reading; exceeding either throws and
                // gives a null result.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // A status of 400 or above reads the error stream, so an error body still arrives
                // as a DirectionResult rather than null. A missing stream leaves the body empty.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; the buffer is
                // never zero length, so a zero-byte read does not occur.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                result = new DirectionResult(out.toString(StandardCharsets.UTF_8.name()));
            } catch (Exception e) {
                Log.e(TAG, "Directions service not reached", e);
            } finally {
                if (connection != null) {
                    // Runs on success and failure alike, releasing the connection before the
                    // result is posted.
                    connection.disconnect();
                }
            }
            // A final copy is needed because result is reassigned and so cannot be captured by the
            // lambda.
            final DirectionResult answer = result;
            main.post(() -> listener.onResponse(answer));
        }).start();
    }
}
