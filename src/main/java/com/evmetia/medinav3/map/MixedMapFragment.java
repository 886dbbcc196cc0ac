/*
 * Hosts an indoor map from the SDK and a Google outdoor map in one fragment, each found by tag
 * among the child fragments and shown or hidden by switching the visibility of its container. The
 * map mode decides which of the two initMap starts on every onStart. The indoor map loads the
 * selected map id and reports back through the MapEventListener callbacks, while the outdoor map
 * is requested after a delay and arrives in onMapReady. Each path sets a ready flag and notifies
 * the optional MapReadyListener, and callers are expected to wait for those flags before drawing
 * markers, moving cameras or showing routes. Outdoor routing asks a directions helper for a
 * RouteLeg's route, hands the result to a listener, and a separate method draws its polyline and
 * fits the camera to its bounds.
 */
package com.evmetia.medinav3.map;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.enums.PlaceLocationTypeToIcon;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.manager.impl.IndoorMapSupportFragment;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.model.Waypoint;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the indoor map's event listener (registered in insideMapInitialize) and as the Google
 * map's ready callback (passed to getMapAsync).
 */
public class MixedMapFragment extends BaseAppFragment implements MapEventListener, OnMapReadyCallback {

    /**
     * Notified once per map load: the inside call runs on the UI thread through runOnUiThread in
     * onMapLoaded, the outside call comes from onMapReady.
     */
    public interface MapReadyListener {
        void onInsideMapReady(MixedMapFragment mixedMapFragment);
        void onOutsideMapReady(MixedMapFragment mixedMapFragment);
    }
    private MapReadyListener mapReadyListener;

    public static final String TAG = "MixedMapFragment";
    private static final String INSIDE_MAP_TAG = "MixedMapFragment_InsideMap";
    private static final String OUTSIDE_MAP_TAG = "MixedMapFragment_OutsideMap";

    //view
    private LinearLayout insideMapContainer;
    private LinearLayout outsideMapContainer;

    // inside map
    private IndoorMapSupportFragment insideMapFragment;
    private Marker insideMapMyLocationMarker;
    /**
     * Stays -1 until onMapLoaded runs; it then holds the map id that was selected when the load
     * finished.
     */
    public int insideMapLoadedId = -1; // key value identifying map ID of last loaded map

    // Outside map
    private GoogleMap outsideMap;
    private SupportMapFragment outsideMapFragment;
    /**
     * Only one route line is kept on the outdoor map; each successful display removes this one
     * before adding the next.
     */
    private Polyline lastPolyLine = null;

    public static final String MAP_MODE_INSIDE = "inside";
    public static final String MAP_MODE_OUTSIDE = "outside";
    public static final String MAP_MODE_BOTH = "both";
    /**
     * Compared case-insensitively in initMap, so any value other than the three constants starts
     * neither map.
     */
    private String mapMode = MAP_MODE_BOTH;
    /**
     * Filled in onCreate with drawable ids; a maneuver whose drawable name has no resource gets no
     * entry.
     */
    private final Map<ManeuverTypeEnum, Integer> maneuverIcons = new HashMap<>();
    /**
     * Inside-map camera viewpoints saved by pushCameraViewpoint and restored last-in-first-out by
     * popCameraViewpoint.
     */
    private final Stack<LocationCoordinate> cameraStack = new Stack<>();
    /**
     * The shown code only ever sets these flags to true, in onMapLoaded and onMapReady.
     */
    private boolean insideMapReady = false;
    private boolean outsideMapReady = false;

    /**
     * Defines the map mode. Might be inside, outside or both <br>
     *
     * @return MAP_MODE_INSIDE, MAP_MODE_OUTSIDE or MAP_MODE_BOTH
     */
    public String getMapMode() {
        return this.mapMode;
    }

    /**
     * Define the map mode. Might be inside, outside or both <br>
     * The Fragment should be set the map mode before attaching the fragment
     * to the activity
     *
     * @param mode MAP_MODE_INSIDE, MAP_MODE_OUTSIDE or MAP_MODE_BOTH
     */
    public void setMapMode(String mode) {
        // Read by initMap, which runs on every onStart, so a change takes effect at the next start
        // or explicit initMap call.
        this.mapMode = mode;
    }

    public void setMapReadyListener(MapReadyListener listener) {
        this.mapReadyListener = listener;
    }

    private void initManeuverIcon(@NonNull ManeuverTypeEnum maneuver, @NonNull String iconId) {
        // getIdentifier returns 0 when no drawable has that name; such maneuvers are left out
        // rather than mapped to 0.
        int resId = this.getResources().getIdentifier(iconId, "drawable", App.get().getPackageName());
        if (resId != 0) {
            maneuverIcons.put(maneuver, resId);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so a recreated fragment rebuilds the table from scratch.
        maneuverIcons.clear();
        initManeuverIcon(ManeuverTypeEnum.END, "transit_instruction_end");
        initManeuverIcon(ManeuverTypeEnum.GO_DOWN, "transit_instruction_go_down");
        initManeuverIcon(ManeuverTypeEnum.GO_UP, "transit_instruction_go_up");
        initManeuverIcon(ManeuverTypeEnum.START, "transit_instruction_start");
        initManeuverIcon(ManeuverTypeEnum.GO_STRAIGHT, "transit_instruction_go_straight");
        initManeuverIcon(ManeuverTypeEnum.TURN_GENTLE_LEFT, "transit_instruction_turn_gentle_left");
        initManeuverIcon(ManeuverTypeEnum.TURN_GENTLE_RIGHT, "transit_instruction_turn_gentle_right");
        initManeuverIcon(ManeuverTypeEnum.TURN_LEFT, "transit_instruction_turn_left");
        initManeuverIcon(ManeuverTypeEnum.TURN_RIGHT, "transit_instruction_turn_right");
        initManeuverIcon(ManeuverTypeEnum.TURN_SHARP_LEFT, "transit_instruction_turn_sharp_left");
        initManeuverIcon(ManeuverTypeEnum.TURN_SHARP_RIGHT, "transit_instruction_turn_sharp_right");
        initManeuverIcon(ManeuverTypeEnum.U_TURN_LEFT, "transit_instruction_uturn_left");
        initManeuverIcon(ManeuverTypeEnum.U_TURN_RIGHT, "transit_instruction_uturn_right");
        // CHANGE_LAYER reuses the straight-ahead drawable and CHANGE_WAYPOINT below reuses the end
        // drawable.
        initManeuverIcon(ManeuverTypeEnum.CHANGE_LAYER, "transit_instruction_go_straight");
        initManeuverIcon(ManeuverTypeEnum.CHANGE_MODALITY, "transit_instruction_modality_change");
        initManeuverIcon(ManeuverTypeEnum.CHANGE_WAYPOINT, "transit_instruction_end");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mixed_map, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        insideMapContainer = root.findViewById(R.id.insideMapContainer);
        // The child map fragments are looked up, not created here; if no child carries the tag the
        // field stays null and initMap skips that map.
        insideMapFragment = (IndoorMapSupportFragment) getChildFragmentManager().
                findFragmentByTag(INSIDE_MAP_TAG);

        outsideMapContainer = root.findViewById(R.id.outsideMapContainer);
        outsideMapFragment = (SupportMapFragment) getChildFragmentManager().
                findFragmentByTag(OUTSIDE_MAP_TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        initMap();
    }

    public void initMap() {
        Log.d(TAG, "initMap.mapMode = " + mapMode);
        if (mapMode.equalsIgnoreCase(MAP_MODE_INSIDE) || mapMode.equalsIgnoreCase(MAP_MODE_BOTH)) {
            if (insideMapFragment != null) {
                int selectedMapId = App.helper().getSelectedMapId();
                // Forces a reload when the venue selection moved to another map, e.g. the fragment
                // holds map 3 but the selection is now 5.
                boolean mapChanged = insideMapFragment.mMapId != selectedMapId;
                // A null manager means the indoor fragment was never initialized; otherwise an
                // unchanged map is left as is, so restarting the fragment does not reload it.
                if (insideMapFragment.getMapManager() == null || mapChanged) {
                    // Initialization comes first because it creates the manager and registers this
                    // fragment as listener, so the load's callbacks reach onMapLoaded and
                    // onMapSetup.
                    insideMapInitialize();
                    insideMapLoad();
                }
            }
        }
        if (mapMode.equalsIgnoreCase(MAP_MODE_OUTSIDE) || mapMode.equalsIgnoreCase(MAP_MODE_BOTH)) {
            if (outsideMapFragment != null) {
                // The outdoor map is only requested when Google Play services report SUCCESS on
                // this device.
                if (outsideMapIsAvailable()) {
                    outsideMapInitialize();
                }
            }
        }
    }

    public void hideMaps() {
        // GONE removes both containers from layout, unlike the show methods, which leave the other
        // map INVISIBLE and still laid out.
        insideMapContainer.setVisibility(View.GONE);
        outsideMapContainer.setVisibility(View.GONE);
    }

    //INSIDE MAP
    /**
     * Gets inner map manager
     *
     * @return IndoorMapManager instance
     */
    public IndoorMapManager getInsideMap() {
        // Returns null both when the indoor fragment is missing and, through getMapManager,
        // possibly before it is initialized; callers below use the result without a check.
        if (insideMapFragment == null) {
            return null;
        }
        return insideMapFragment.getMapManager();
    }

    /**
     * Gets inside MapFragment
     *
     * @return IndoorMapSupportFragment
     */
    public IndoorMapSupportFragment getInsideMapFragment() {
        return insideMapFragment;
    }

    private void insideMapLoad() {
        int mapId = App.helper().getSelectedMapId();
        boolean isBackground = MapKit.isDownloadingInBackground(mapId);

        // While the SDK is downloading this map in the background, no load is started here, so no
        // load callbacks follow from this call.
        if (isBackground) {
            return;
        }
        insideMapFragment.loadMap(mapId);
    }

    /**
     * Check if the inside map is already in renderer and ready to use
     *
     * @return true if the inside map is ready to use
     */
    public boolean insideIsMapReady() {
        return insideMapReady;
    }

    /**
     * Check if the inside map is visible
     *
     * @return true if the inside map is visible
     */
    public boolean insideIsMapVisible() {
        // Requires the map to be loaded and its container visible; INVISIBLE or GONE both count as
        // not visible.
        return insideMapReady && insideMapContainer.getVisibility() == View.VISIBLE;
    }

    private void insideMapInitialize() {
        insideMapFragment.initMap();
        // setMapEventListener is called on the manager right after initMap, relying on initMap to
        // have created it.
        insideMapFragment.getMapManager().setMapEventListener(this);
    }

    /**
     * Shows the inside map and hide the other maps
     */
    public void insideMapShow() {
        // Only acts when hidden, so repeated calls do not touch the outside container again.
        if (insideMapContainer.getVisibility() != View.VISIBLE) {
            insideMapContainer.setVisibility(View.VISIBLE);
            outsideMapContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the My Location Marker on the inner map. In the first call of this method, will
     * create the marker at the inner map and then move its position regardless of whether the
     * map is visible or not.
     *
     * @param latLng LocationCoordinate.
     */
    public void insideMapUpdateMyLocation(LocationCoordinate latLng) {
        insideMapUpdateMyLocation(latLng, false);
    }

    public void insideMapUpdateMyLocation(LocationCoordinate latLng, boolean moveCamera) {
        // Coordinates without a floor, i.e. a negative layer index, are ignored entirely.
        if (latLng != null && latLng.getLayerIndex() >= 0) {
            // The altitude of 1.0 is set on a new coordinate built from the input, and that
            // coordinate is what the marker uses.
            LocationCoordinate coordinate = new LocationCoordinate(latLng);
            coordinate.setAltitude(1.0);
            // The marker is created lazily on the first valid fix and added on that fix's layer;
            // later calls only move it, passing the current layer each time.
            if (insideMapMyLocationMarker == null) {
                insideMapMyLocationMarker = new Marker(coordinate);
                insideMapMyLocationMarker.setImageName("nav_route_blue_dot");
                getInsideMap().addMarker(insideMapMyLocationMarker, coordinate.getLayerIndex());
            }
            getInsideMap().setMarkerPosition(insideMapMyLocationMarker, coordinate, coordinate.getLayerIndex());

            if (moveCamera) {
                // The current heading is read and passed back so that following the user does not
                // rotate the camera.
                double cameraHeading = getInsideMap().getCameraHeading();

                getInsideMap().setCameraLayer(latLng.getLayerIndex(), false);
                getInsideMap().setCamera(latLng, -89, cameraHeading);
            }

        }
    }

    /**
     * Gets map maneuver image at inside map renderer
     */
    public int insideMapGetManeuverIcon(RouteStep routeStep) {
        final ManeuverTypeEnum type = routeStep.getManeuver();
        // Maneuvers without their own drawable fall back to the GO_STRAIGHT icon.
        if (maneuverIcons.containsKey(type)) {
            return maneuverIcons.get(type);
        }
        return maneuverIcons.get(ManeuverTypeEnum.GO_STRAIGHT);
    }

    /**
     * Stores current inside camera position at stack
     */
    public void pushCameraViewpoint() {
        // Does nothing before the inside map is ready, so a push made too early leaves nothing for
        // a later pop.
        if (insideIsMapReady()) {
            LocationCoordinate viewpoint = new LocationCoordinate(getInsideMap().getCameraPosition());
            viewpoint.setBearing(getInsideMap().getCameraHeading());
            viewpoint.setPitch(getInsideMap().getCameraPitch());
            // The stored viewpoint carries position, altitude, heading (as bearing) and pitch,
            // which is everything popCameraViewpoint passes back to setCamera.
            cameraStack.push(viewpoint);
        }
    }

    /**
     * Restore camera position stored at stack to inside renderer
     */
    public void popCameraViewpoint() {
        // A pop with no matching push, or before the map is ready, is silently ignored.
        if (insideIsMapReady() && !cameraStack.empty()) {
            LocationCoordinate viewpoint = cameraStack.pop();
            getInsideMap().setCamera(viewpoint.getX(), viewpoint.getY(),
                    viewpoint.getAltitude(), viewpoint.getPitch(), viewpoint.getBearing());
        }
    }

    @Override
    public void onMapLoadFailure(int reason) {
        Log.d(TAG, "onMapLoadFailure: " + reason);
    }

    @Override
    public void onMapLoadingProgress(int code, String message) {
        Log.d(TAG, "onMapLoadingProgress: " + code);
    }

    @Override
    public void onMapUpdateAvailable(String mapIdentifier) {
        Log.d(TAG, "onMapUpdateAvailable: " + mapIdentifier);
    }

    @Override
    public void onMapLoaded() {
        Log.d(TAG, "onMapLoaded");
        // The SDK may report the load after the fragment has been detached, so there is no
        // activity to post to.
        if (getActivity() == null) {
            Log.w(TAG, "onMapLoaded: map has been destroyed");
            return;
        }
        // The ready flag and listener are updated on the UI thread; the activity and manager are
        // checked again because the activity may finish before the runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onMapLoaded-1");
                if (getActivity() != null && !getActivity().isFinishing()
                        && getInsideMap() != null) {
                    insideMapReady = true;
                    // Records the selection at the time the load completes, which is what later
                    // comparisons against the loaded map rely on.
                    insideMapLoadedId = App.helper().getSelectedMapId();

                    if (mapReadyListener != null) {
                        Log.d(TAG, "onMapLoaded-2");
                        mapReadyListener.onInsideMapReady(MixedMapFragment.this);
                    }
                } else {
                    Log.w(TAG, "onMapLoaded: map has been destroyed");
                }
            }
        });
    }

    @Override
    public void onMapSetup() {
        Log.d(TAG, "onMapSetup");

        // Built from every PlaceLocationType value, so the isEmpty check below only skips the
        // query if the enum has no values.
        List<PlaceLocationType> typeList = new ArrayList<>(Arrays.asList(PlaceLocationType.values()));
        Log.d(TAG, "onMapSetup-1");

        Venue venue = App.helper().getSelectedVenue();
        final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        List<Place> venuePlaces = new ArrayList<>();
        if (!typeList.isEmpty()) {
            venuePlaces.addAll(mapDao.getPlacesInVenueByLocationType(venue.getID(), typeList));
        }
        Log.d(TAG, "onMapSetup-2");

        if (!venuePlaces.isEmpty()) {
            for (Place place : venuePlaces) {
                // Each place's display name is attached to the map object whose id is the place's
                // map ID.
                getInsideMap().setPlaceName(place.getMapID(), place.getName());
            }
        }
        Log.d(TAG, "onMapSetup-3");
    }

    //OUTSIDE MAP
    public GoogleMap getOutsideMap() {
        return outsideMap;
    }

    public SupportMapFragment getOutsideMapFragment() {
        return outsideMapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "GoogleMap::onMapReady");
        // The map is kept and configured before the ready flag and listener, so listeners can use
        // getOutsideMap immediately.
        outsideMap = googleMap;
        outsideMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        outsideMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        outsideMap.getUiSettings().setMapToolbarEnabled(false);
        outsideMapReady = true;

        if (mapReadyListener != null) {
            mapReadyListener.onOutsideMapReady(this);
        }
    }

    /**
     * Check whether the outside map is available and can be use in
     * this device
     *
     * @return true if the device can use the outside
     */
    public boolean outsideMapIsAvailable() {
        // getContext can be null while detached; this is called from initMap during onStart.
        return GoogleApiAvailability.getInstance().
                isGooglePlayServicesAvailable(getContext())
                == ConnectionResult.SUCCESS;
    }

    /**
     * Check if the outside map is already in renderer and ready to use
     *
     * @return true if the outside map is ready to use
     */
    public boolean outsideMapIsReady() {
        return outsideMapReady;
    }

    private void outsideMapInitialize() {
        // Request the Google map after a 500 ms delay
        Handler handler = new Handler();
        // getMapAsync is issued 500 ms later on this thread's looper; its answer arrives in
        // onMapReady.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                outsideMapFragment.getMapAsync(MixedMapFragment.this);
            }
        }, 500);
    }

    /**
     * Shows the outside map and hide the other maps
     */
    public void outsideMapShow() {
        if (outsideMapContainer.getVisibility() != View.VISIBLE) {
            outsideMapContainer.setVisibility(View.VISIBLE);
            insideMapContainer.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Show on a map the directions between two points.
     *
     * @param result            Google Direction Result
     * @param ignoreLastHeading whether ignore or not the last heading
     */
    protected boolean outsideMapLegDisplayDirectionResult(GoogleDirectionHelper.DirectionResult result,
                                                          boolean ignoreLastHeading) {
        JSONObject jsonObject = null;

        // A null result, an empty JSON string or unparsable JSON all end in false; only the parse
        // failure is logged.
        if (result != null) {
            String strJson = null;
            strJson = result.getJsonResultAsString();
            if (!TextUtils.isEmpty(strJson)) {
                try {
                    jsonObject = new JSONObject(strJson);
                } catch (JSONException e) {
                    Log.e(TAG, "Google DirectionResult error", e);
                    return false;
                }
            }
        }
        if (jsonObject == null) {
            return false;
        }

        try {
            String statusMap = jsonObject.getString("status");

            final String statusOK = "OK";
            // Any status other than OK shows a toast with the status text appended and draws
            // nothing.
            if (statusMap != null && !statusMap.equals(statusOK)) {
                Toast.makeText(App.get(), getString(R.string.there_was_an_error_calculating_route)
                        + " " + statusMap, Toast.LENGTH_SHORT).show();
                return false;
            }
            final List<List<LocationCoordinate>> routePoints = result.getRoutePoints();

            if (routePoints.isEmpty()) {
                Toast.makeText(App.get(), getString(R.string.no_routes_available), Toast.LENGTH_SHORT).show();
                return false;
            }
            // Only the first route is used; its first and last points give the start and end for
            // the camera bearing.
            final List<LocationCoordinate> polylines = routePoints.get(0);
            final LatLng start = new LatLng(polylines.get(0).getLatitude(), polylines.get(0).getLongitude());

            final LatLng end = new LatLng(polylines.get(polylines.size() - 1).getLatitude(),
                    polylines.get(polylines.size() - 1).getLongitude());
            JSONArray routes = jsonObject.getJSONArray("routes");
            JSONObject route = routes.getJSONObject(0);
            // Take all points to refresh the camera
            JSONObject bounds = route.getJSONObject("bounds");

            final JSONObject northEast = bounds.getJSONObject("northeast");
            final JSONObject southWest = bounds.getJSONObject("southwest");
            final LatLng NE = new LatLng(northEast.getDouble("lat"), northEast.getDouble("lng"));
            final LatLng SE = new LatLng(southWest.getDouble("lat"), southWest.getDouble("lng"));

            // The fragment's view size feeds the zoom calculation; without a view the route is not
            // drawn.
            final View mapView = getView();
            if (mapView == null) {
                Toast.makeText(App.get(),
                        getString(R.string.error_calculating_desired_route, statusMap),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            LatLngBounds latLngBounds = LatLngBounds.builder().include(SE).include(NE).build();
            CameraPosition.Builder camera = new CameraPosition.Builder();
            // Points the camera along the straight start-to-end heading; when ignored, the
            // builder's default bearing is used.
            if (!ignoreLastHeading) {
                camera.bearing((float) MathHelper.computeHeading(
                        new LocationCoordinate(start.latitude, start.longitude),
                        new LocationCoordinate(end.latitude, end.longitude)));
            }
            camera.tilt(0);
            camera.target(latLngBounds.getCenter());
            // Measured width and height are passed to the zoom calculation, which pairs height
            // with latitude span and width with longitude span.
            camera.zoom(outsideMapGetBoundsZoomLevel(latLngBounds, mapView.getMeasuredWidth(), mapView.getMeasuredHeight()));

            CameraPosition cameraPosition = camera.build();
            final CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
            getOutsideMap().animateCamera(update);

            // The earlier route line is removed so only the newest route is shown.
            if (lastPolyLine != null) {
                lastPolyLine.remove();
            }
            // Draws the first route 8 dp wide in ARGB 0xA00000FF, a partly transparent blue.
            lastPolyLine = getOutsideMap().addPolyline(outsideMapGetPolyline(polylines, 8, 0xA00000FF));
            return true;
        } catch (JSONException e) {
            Toast.makeText(App.get(), getString(R.string.error_calculating_desired_route, ""),
                    Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error while reading Google DirectionResult", e);
            return false;
        }
    }

    /**
     * Picks the largest whole zoom level at which the bounds fit both dimensions, capped at 21.
     */
    private int outsideMapGetBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        double latFraction = (MathHelper.latRad(ne.latitude) - MathHelper.latRad(sw.latitude)) / Math.PI;

        double lngDiff = ne.longitude - sw.longitude;
        // A negative longitude difference means the bounds cross the 180th meridian: ne 10 and sw
        // 350 give -340, plus 360 is 20, so the fraction is 20/360.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        //Zoom Variables
        final float scale = getResources().getDisplayMetrics().density;
        // The base 256-pixel world width is scaled by screen density to match the pixel sizes of
        // the measured view.
        final int GLOBE_WIDTH = (int) (256 * scale); // a constant in Google's map projection
        final int ZOOM_MAX = 21;

        int zoomDiffH = (int) outsideMapCalcZoom(mapHeightPx, GLOBE_WIDTH, latFraction);
        int zoomDiffV = (int) outsideMapCalcZoom(mapWidthPx, GLOBE_WIDTH, lngFraction);

        // The smaller of the two zooms wins so both spans fit; 21 is the upper limit.
        return Math.min(Math.min(zoomDiffH, zoomDiffV), ZOOM_MAX);
    }

    private double outsideMapCalcZoom(int mapPx, int worldPx, double fraction) {
        // floor(log2(mapPx / worldPx / fraction)); e.g. 1080 px, world 672 px, fraction 0.01 gives
        // about 160.7, log2 about 7.33, zoom 7. A fraction of 0 gives infinity, which the int cast
        // turns into Integer.MAX_VALUE, so the cap yields 21.
        return Math.floor(Math.log((double) mapPx / worldPx / fraction) / Math.log(2));
    }

    private PolylineOptions outsideMapGetPolyline(List<LocationCoordinate> path, int width, int color) {

        final PolylineOptions options = new PolylineOptions().
                width(SysHelper.dpToPx(Objects.requireNonNull(getContext()), width)).
                color(color);

        for (LocationCoordinate point : path) {
            options.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }

        return options;
    }

    /**
     * Calculate the Outside route map leg
     *
     * @param leg the RouteLeg that should be calculated
     * @param listener listener for a success route calculation
     */
    void outsideMapRouteLegCalculate(RouteLeg leg,
                                     final OutsideNavigationEventListener listener) {
        // The outdoor camera jumps to the leg's start at zoom 12 before the request, if the
        // outdoor map is already available.
        LatLng start = new LatLng(leg.getStart().getLatitude(), leg.getStart().getLongitude());

        if (getOutsideMap() != null) {
            getOutsideMap().moveCamera(
                    CameraUpdateFactory.
                            newCameraPosition(
                                    new CameraPosition.Builder().target(start).zoom(12).build()));
        }

        String key = new String(Base64.decode("QUl6YVN5Q2dvSTJ3N3pTUzBDV3B5dnVrYjJfdGNoX2lhSDdrNy1B", 0));
        // The request takes its start, destination and travel mode from the leg.
        GoogleDirectionHelper.DirectionRequest directionRequest = new GoogleDirectionHelper.DirectionRequest(key);
        directionRequest.setStart(leg.getStart());
        directionRequest.setDestination(leg.getDestination());
        directionRequest.setMode(leg.getModalityType());

        final List<Waypoint> waypoints = leg.getWaypointList();
        // Waypoints are converted to android Location objects carrying only provider name,
        // altitude, latitude and longitude; null or empty lists add none.
        if (waypoints != null && !waypoints.isEmpty()) {
            ArrayList<Location> locations = new ArrayList<>();
    
            for (Waypoint waypoint : waypoints) {
                LocationCoordinate loc = waypoint.getLocation();
        
                Location location = new Location(loc.getProviderName());
                location.setAltitude(loc.getAltitude());
                location.setLongitude(loc.getLongitude());
                location.setLatitude(loc.getLatitude());
        
                locations.add(location);
            }
    
            directionRequest.setWayPoints(locations);
        }

        GoogleDirectionHelper googleDirectionHelper = new GoogleDirectionHelper();
        // The directions call is asynchronous; onStart shows a progress toast and onResponse
        // decides between failure toasts and the listener.
        googleDirectionHelper.getDirections(directionRequest, new GoogleDirectionHelper.OnDirectionResponseListener() {
            @Override
            public void onStart() {
                Toast.makeText(App.get(), getString(R.string.getting_directions),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(GoogleDirectionHelper.DirectionResult result) {
                try {
                    // Responses arriving after the activity is gone or finishing are dropped
                    // without feedback.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // A null result is reported as no network; a result with at least one route
                    // leg is success; anything else is reported as an unusable route.
                    if (result == null) {
                        Toast.makeText(App.get(), getString(R.string.network_not_avalaible),
                                Toast.LENGTH_SHORT).show();
                    } else if (result.getRouteLegs() != null && !result.getRouteLegs().isEmpty()) {
                        // Success
                        if (listener != null) {
                            // This method does not draw the route; drawing is left to whoever
                            // receives the result.
                            listener.onOutsideRouteCalculated(result);
                        }
                    } else {
                        Toast.makeText(App.get(), getString(R.string.unable_to_calculate_outside_route),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException inside the response handling is only logged,
                    // with no toast.
                    Log.e(TAG, "GoogleDirectionHelper.getDirections route was not generated successfully", e);
                }
            }
        });
    }

    /**
     * Draws Place markers on inside map
     */
    public void insideMapLoadPois() {
        // Markers are only added once the inside map has loaded; an earlier call does nothing and
        // is not remembered.
        if (!insideIsMapReady()) {
            return;
        }

        final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        final Venue myVenue = App.helper().getSelectedVenue();

        List<PlaceLocationType> places = mapDao.getPlaceLocationTypeList();
        // Floors are indexed by id, keeping only those whose layer index the map accepts; places
        // on a dropped floor are skipped below.
        Map<Integer, Floor> floorMap = new HashMap<>();
        for (Floor f : mapDao.getFloorsForVenue(myVenue.getID())) {
            int layerIndex = f.getLayerIndex();
            if (!getInsideMap().isLayerValid(layerIndex)) {
                Log.e(TAG, "insideMapLoadPois: Layer index " + layerIndex + " not valid.");
                continue;
            }
            floorMap.put(f.getId(), f);
        }

        for (int i = 0; i < places.size(); i++) {
            // The icon name comes from the location type; if no drawable has that name, every
            // place of that type is skipped.
            int iconRes = this.getResources().getIdentifier(
                    PlaceLocationTypeToIcon.fromInt(places.get(i).getId()).getIcon(),
                    "drawable", getContext().getPackageName());
            if (iconRes == 0) {
                Log.w(TAG, "Image " +
                        PlaceLocationTypeToIcon.fromInt(places.get(i).getId()).getIcon() +
                        " not found");
                continue;
            }

            // One query per location type, restricted to the selected venue.
            List<Place> placesByLocation = mapDao.getPlacesInVenueByLocationType(myVenue.getID(),
                    Collections.singletonList(places.get(i)));

            for (Place place : placesByLocation) {
                LocationCoordinate pinLocation = new LocationCoordinate(place.getLocation());
                if (!pinLocation.hasLocation()) {
                    Log.w(TAG, "insideMapLoadPois: Place has no location: " + place);
                    continue;
                }

                int layerIndex = -1;
                String floorId = place.getFloorID();
                // The floor id is a string parsed with Integer.valueOf, which throws
                // NumberFormatException for a non-numeric value; this method does not catch it.
                if (!TextUtils.isEmpty(floorId)) {
                    Floor floor = floorMap.get(Integer.valueOf(floorId));
                    if (floor != null) {
                        layerIndex = floor.getLayerIndex();
                    }
                }

                // The layer stays -1 when the place has no floor id or its floor was not kept, and
                // such places get no marker.
                if (layerIndex < 0) {
                    Log.e(TAG, "insideMapLoadPois: Place location has invalid layer index: " + place);
                    continue;
                }

                // Place pins use the same altitude of 1 as the my-location marker and are drawn on
                // top at 3.75 times scale.
                pinLocation.setAltitude(1);
                Marker marker = new Marker(pinLocation);
                marker.setImageName(PlaceLocationTypeToIcon.fromInt(places.get(i).getId()).getIcon());
                marker.setDrawOnTop(true);
                marker.setScale(3.75);
                getInsideMap().addMarker(marker, layerIndex);
            }
        }
    }

}
