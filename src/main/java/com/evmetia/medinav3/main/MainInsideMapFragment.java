/*
 * Shows the indoor map inside a child MixedMapFragment, which it finds by tag, together with a
 * floor picker, a search box, a recenter control, a region alert banner and a blue-dot marker for
 * the user's position. onCreateView registers this fragment for map-ready callbacks and wires the
 * views; once the inside map is ready, the default camera is placed and the fragment registers for
 * map touches and floor changes. Location updates move the blue dot and, while
 * isCameraFollowingBlueDot is true, the camera too; a map touch or a manual floor pick clears that
 * flag and shows the recenter control, which sets it again. currentFloor is set by the floor list,
 * the default view and floor-change callbacks, and it drives the floor button label, the building
 * banner and the camera cache keys. Going above a venue's maximum altitude switches to the outdoor
 * map framed on the venue geofence, and zooming the outdoor map past 18 switches back to the
 * indoor venue view.
 */
package com.evmetia.medinav3.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.map.MapFloorListAdapter;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.DraggableFloatingActionButton;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.Compass;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapFloorChangeEventListener;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.model.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for showing the indoor map and the user's location on it
 */
public class MainInsideMapFragment extends BaseAppFragment implements
        MixedMapFragment.MapReadyListener,
        MapInteractionEventListener,
        MapFloorChangeEventListener,
        Compass.CompassListener {

    private static final String TAG = "MainInsideMapFragment";
    /**
     * Duration in milliseconds of the slide animation in showRecenterView.
     */
    private static final long ANIMATION_DURATION = 500L;

    /**
     * Created in initViews, started in onResume and stopped in onPause, with this fragment as its
     * listener.
     */
    private Compass compass;
    /**
     * Latest azimuth reported through onAzimuth.
     */
    private float azimuth;
    /**
     * Null until the first accepted location update, so the follow and recenter logic use it to
     * tell whether a position is known yet.
     */
    private Marker blueDotMarker;
    /**
     * Previous location seen by debugUpdateLocationInfo, already converted to latitude and
     * longitude when it arrived in scene coordinates.
     */
    private LocationCoordinate oldLocation;

    /**
     * Set once in onRecalibrateNeeded and never cleared here, so the warning flag is written at
     * most once per fragment instance.
     */
    private boolean recalibrating;

    /**
     * Floor shown on the floor button and used for the building banner and camera cache keys; null
     * until a floor is matched.
     */
    private Floor currentFloor;
    /**
     * Starts true so the camera follows the first fixes; map touches and manual floor picks clear
     * it, and the recenter control sets it again.
     */
    private boolean isCameraFollowingBlueDot = true;
    /**
     * Optional start position from the "cameraInitialLocation" argument; setDefaultCameraView may
     * replace it with its scene-coordinate conversion.
     */
    private LocationCoordinate paramCameraInitialLocation;
    /**
     * Camera viewpoints already applied per floor, keyed as "floorMapId,layerMapId" or the floor
     * map id alone, so a floor picked again reuses its view.
     */
    private Map<String, UiConfigMap.CameraViewpoint> cachedCameraCoords;

    private RecyclerView recyclerFloorList;
    private Button buttonMapSelectFloor;
    private LinearLayout layoutMapNearestSearchBox;
    private CardView alertBannerCardView;
    private TextView alertTextView;
    private ImageButton closeAlertBannerBtn;
    /**
     * Hides the alert banner after a delay; replaced on every new alert and cancelled when the
     * view is destroyed.
     */
    private Timer alertBannerTimer;

    private LinearLayout layoutMapReCenter;

    /**
     * Starts with an empty list and is replaced by a new adapter every time the floor list is
     * opened.
     */
    private MapFloorListAdapter mapFloorListAdapter;

    /**
     * Built on the first debug button tap and reused after that.
     */
    private MapDebugDialog mDebugDialog;

    /**
     * Retaining the instance keeps fields such as the camera cache and blue-dot marker across
     * configuration changes; the arguments record the map id selected when the fragment is built.
     */
    public MainInsideMapFragment() {
        setRetainInstance(true);
        Bundle bundle = new Bundle();
        bundle.putInt("map_id", App.helper().getSelectedMapId());
        setArguments(bundle);
    }

    /**
     * Runs each time the fragment is brought back to the screen: it re-initialises the map, places
     * the default camera again and syncs the debug button with the current debug mode setting.
     */
    @Override
    public void onShow() {
        getMapFragment().initMap();
        setDefaultCameraView();

        DraggableFloatingActionButton debugBtn = getView().findViewById(R.id.dragBtnMapDebugOptions);
        if (debugBtn != null) {
            if (App.helper().isDebugModeEnabled()) {
                debugBtn.show();
            } else {
                debugBtn.hide();
            }
        }
    }

    /**
     * getMapFragment looks up the child by tag, so the map fragment has to be in the child
     * fragment manager before this runs, or these calls fail on null. The listener is set before
     * initParams and initViews, which read arguments and build the controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_inside_map, container, false);
        getMapFragment().setMapReadyListener(this);
        getMapFragment().setMapMode(MixedMapFragment.MAP_MODE_BOTH);

        initParams(getArguments());
        initViews(v);
        return v;
    }

    /**
     * The camera cache is reset each time the view is created; without arguments or the
     * "cameraInitialLocation" entry the start location stays null and setDefaultCameraView falls
     * back to the default floor.
     */
    private void initParams(Bundle arguments) {
        cachedCameraCoords = new HashMap<>();
        if (arguments != null) {
            paramCameraInitialLocation = (LocationCoordinate) arguments.getSerializable("cameraInitialLocation");
        }
    }

    /**
     * popCameraViewpoint here pairs with pushCameraViewpoint in onPause, so the camera returns to
     * where it was when the fragment was left.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppActivity) getActivity()).setActionBarTitle(getString(R.string.map_and_directions));

        getMapFragment().popCameraViewpoint();

        if (compass != null) {
            compass.start();
        }
    }

    /**
     * Saves the camera viewpoint before the fragment leaves the foreground and stops compass
     * updates while it is not active.
     */
    @Override
    public void onPause() {
        super.onPause();
        getMapFragment().pushCameraViewpoint();

        if (compass != null) {
            compass.stop();
        }
    }

    /**
     * Cancelling the timer stops a pending task from touching the banner after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (alertBannerTimer != null) {
            alertBannerTimer.cancel();
        }
    }

    /**
     * Wires each control of the inflated layout to this fragment's state; the compass is created
     * here but only started in onResume, and the inside map is shown last.
     */
    private void initViews(View view) {
        alertBannerCardView = view.findViewById(R.id.alert_banner_cardview);
        alertTextView = view.findViewById(R.id.alert_banner_textview);

        closeAlertBannerBtn = view.findViewById(R.id.dismiss_alert_banner_button);
        closeAlertBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBannerCardView.setVisibility(View.GONE);
            }
        });

        layoutMapNearestSearchBox = view.findViewById(R.id.layoutMapNearestSearchBox);
        layoutMapNearestSearchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search activity class comes from the app's class factory; the distance
                // extras are added only when a last known location exists, so results are ordered
                // by distance only then.
                Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                intent.putExtra("groupCategories", true);

                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    intent.putExtra("showDistance", true);
                    intent.putExtra("orderByDistance", true);
                    intent.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
                }

                // Staff results are included unless the config flag is explicitly false.
                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
                    intent.putExtra("includeStaffGroup", true);
                }

                startActivity(intent);
            }
        });

        // The list starts with an empty adapter; showFloorSelectionList fills it with the venue's
        // floors when the floor button is tapped.
        recyclerFloorList = view.findViewById(R.id.recyclerFloorList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerFloorList.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.item_separator_floor_list_recycler_view, null));

        recyclerFloorList.addItemDecoration(dividerItemDecoration);
        List<Floor> floorList = new ArrayList<>();
        mapFloorListAdapter = new MapFloorListAdapter(floorList);
        recyclerFloorList.setAdapter(mapFloorListAdapter);

        buttonMapSelectFloor = view.findViewById(R.id.buttonMapSelectFloor);
        buttonMapSelectFloor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloorSelectionList();
            }
        });

        layoutMapReCenter = view.findViewById(R.id.layoutMapReCenter);
        layoutMapReCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when a position is known and the camera is not already following it; a
                // tap in any other state does nothing.
                if (blueDotMarker != null && !isCameraFollowingBlueDot) {
                    isCameraFollowingBlueDot = true;
                    centerCameraOnBlueDot();
                }
            }
        });

        DraggableFloatingActionButton debugBtn = view.findViewById(R.id.dragBtnMapDebugOptions);
        if (debugBtn != null) {
            if (App.helper().isDebugModeEnabled()) {
                debugBtn.show();
            } else {
                debugBtn.hide();
            }

            debugBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDebugDialog == null) {
                        mDebugDialog = new MapDebugDialog();
                    }
                    // The map fragment is set again on every tap, so the reused dialog always gets
                    // the current child.
                    mDebugDialog.setMapFragment(getMapFragment());
                    mDebugDialog.showInsideMapDebugDialog(getContext());
                }
            });
        }

        compass = new Compass(getActivity());
        compass.setListener(this);
        getMapFragment().insideMapShow();
    }

    /**
     * Needs both the marker and the map's user location; the layer comes from the user location's
     * position, while the target is the marker's copy of it whose altitude is 1.
     */
    private void centerCameraOnBlueDot() {
        if (blueDotMarker != null && getMapFragment().getInsideMap().getUserLocation() != null) {
            showRecenterView(false);
            int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(getMapFragment().getInsideMap().getUserLocation());
            getMapFragment().getInsideMap().animateCameraTo(blueDotMarker.getLocation(), layerIndex);
        }
    }

    /**
     * Floors are read again from the map database on each opening, and the adapter is built with
     * currentFloor so it can mark the floor now shown.
     */
    private void showFloorSelectionList() {
        floorListShow();
        int mapId = App.helper().getSelectedMapId();
        MapDao mapDao = new MapDao(mapId);
        List<Floor> floors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());
        mapFloorListAdapter = new MapFloorListAdapter(floors, currentFloor);
        mapFloorListAdapter.setOnFloorClickListener(new MapFloorListAdapter.FloorViewHolder.OnFloorClickListener() {
            @Override
            public void onClick(int position) {
                Floor selectedFloor = floors.get(position);
                if (selectedFloor != currentFloor) {
                    // Stop following the blue dot when the user picks another floor.
                    if (blueDotMarker != null) {
                        isCameraFollowingBlueDot = false;
                        showRecenterView(true);
                    }

                    currentFloor = selectedFloor;
                    buttonMapSelectFloor.setText(selectedFloor.getDisplayLabel());

                    // If the outdoor map is showing and the inside map is ready, the inside map is
                    // brought back before its camera is moved.
                    if (!getMapFragment().insideIsMapVisible() && getMapFragment().insideIsMapReady()) {
                        getMapFragment().insideMapShow();
                    }

                    // currentFloor was just set to selectedFloor, so the key holds the selected
                    // map id twice, for example "F2,F2", which is the same key
                    // setDefaultFloorCameraView stores after placing the camera for that floor.
                    String cachedKey = currentFloor.getMapId() + "," + selectedFloor.getMapId();
                    UiConfigMap.CameraViewpoint viewpoint = cachedCameraCoords.get(cachedKey);
                    if (viewpoint != null) {
                        setCameraPosition(selectedFloor.getMapId(), viewpoint, false);
                    } else {
                        // Floor and camera layer are the same floor, so once the delayed camera
                        // move runs, this view is cached under the same "F2,F2" form read above.
                        setDefaultFloorCameraView(currentFloor.getMapId(), currentFloor.getMapId());
                    }

                    updateBuildingBanner();
                }

                // The list closes on every tap, including a tap on the floor already shown.
                floorListHide();
            }
        });
        recyclerFloorList.setAdapter(mapFloorListAdapter);
    }

    /**
     * The default camera is placed before the listeners are registered, then POIs are loaded for
     * the inside map.
     */
    @Override
    public void onInsideMapReady(MixedMapFragment mapFragment) {
        setDefaultCameraView();

        mapFragment.getInsideMap().setMapInteractionEventListener(this);
        mapFragment.getInsideMap().setMapFloorChangeEventListener(this);
        mapFragment.insideMapLoadPois();
    }

    /**
     * Checks run in order and each early return skips every later step, including the follow-mode
     * change and hiding the floor list.
     */
    @Override
    public void onMapAction(MotionEvent motionEvent) {
        // Ignore map actions while the fragment is not shown
        if (isRemoving()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is being removed.");
            return;
        }

        if (isDetached()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is detached.");
            return;
        }

        if (!isVisible()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is not visible.");
            return;
        }

        if (isHidden()) {
            Log.e(TAG, "Ignoring MainInsideMapFragment.onMapAction as fragment is hidden.");
            return;
        }

        // Altitude of the inside camera, compared below against the venue's limit to decide
        // whether to switch to the outdoor map.
        double altitude = getMapFragment().getInsideMap().getCameraPosition().getAltitude();

        int mapId = App.helper().getSelectedMapId();
        MapDao mapDao = new MapDao(mapId);
        // Venue config is parsed from JSON on every map action; getConfig on the result must
        // contain an "android" section, since its maximum altitude is read without a null check.
        Venue selectedVenue = mapDao.getVenueByMapId(mapId);
        VenueConfig config = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {
        }, selectedVenue.getConfig());
        // A maximum altitude of 0 in the venue config means unset and gives 300; for example, with
        // 0 configured a camera altitude of 350 switches to the outdoor map, while 250 does not.
        int maxAltitude = config.getAndroid().getMaximumAltitude() != 0 ? config.getAndroid().getMaximumAltitude() : 300;
        // The switch also needs the outdoor map ready, so on a map that is still loading the touch
        // only stops follow mode.
        if (getMapFragment().insideIsMapVisible() && getMapFragment().outsideMapIsReady() && altitude > maxAltitude) {
            getMapFragment().outsideMapShow();
            if (currentFloor != null) {
                // Each lookup step can end the chain on null, in which case the outdoor map is
                // shown without moving its camera.
                Building building = mapDao.getBuilding(currentFloor.getBuildingId());
                if (building != null) {
                    Venue venue = mapDao.getVenue(building.getVenueId());
                    if (venue != null && venue.getConfig() != null) {
                        try {
                            JSONObject obj = new JSONObject(venue.getConfig());
                            JSONArray locationsArray = obj.getJSONArray("locations");
                            if (locationsArray != null) {
                                // The venue geofence points under "locations" become one bounds
                                // box containing every point.
                                List<LocationCoordinate> locations = GeoHelper.parseJSONGeofence(locationsArray);
                                if (locations != null && !locations.isEmpty()) {
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    for (LocationCoordinate coord : locations) {
                                        builder.include(new LatLng(coord.getLatitude(), coord.getLongitude()));
                                    }

                                    LatLngBounds bounds = builder.build();
                                    // The outdoor camera fits that box with 16 pixels of padding
                                    // on each side.
                                    getMapFragment().getOutsideMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 16));
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onMapAction: Invalid venue geofence values", e);
                        }
                    }
                }
            }
        }

        // When the user moves the camera, stop following the blue dot.
        if (blueDotMarker != null && isCameraFollowingBlueDot) {
            isCameraFollowingBlueDot = false;
            showRecenterView(true);
        }

        // Any accepted map touch also closes an open floor list.
        floorListHide();
    }

    /**
     * The floor button and the floor list are never visible at the same time: showing one hides
     * the other.
     */
    private void floorListShow() {
        buttonMapSelectFloor.setVisibility(View.GONE);
        recyclerFloorList.setVisibility(View.VISIBLE);
    }

    private void floorListHide() {
        buttonMapSelectFloor.setVisibility(View.VISIBLE);
        recyclerFloorList.setVisibility(View.GONE);
    }

    /**
     * Two paths: an explicit start location from the arguments wins, otherwise the camera goes to
     * the configured default floor.
     */
    private void setDefaultCameraView() {
        // If paramCameraInitialLocation has a location, it overrides the default position.
        if (paramCameraInitialLocation != null && paramCameraInitialLocation.hasLocation()) {
            // A start location without a layer gets one derived from its position before the
            // camera is moved to it.
            if (!paramCameraInitialLocation.hasLayerIndex()) {
                getMapFragment().getInsideMap().updateLayerIndex(paramCameraInitialLocation);
            }

            if (paramCameraInitialLocation.isUsingGeoCoordinates()) {
                // setCamera works on scene x and y, so a geographic start location is converted
                // first and the field keeps the converted value.
                paramCameraInitialLocation = getMapFragment().getInsideMap().convertLatLngToScenePos(paramCameraInitialLocation);
            }

            // The camera is set 100 ms later; the runnable reads the field when it runs, not when
            // it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiConfigMap.CameraViewpoint viewpoint = new UiConfigMap.CameraViewpoint();
                    viewpoint.setPosition(paramCameraInitialLocation);
                    viewpoint.setPitch(paramCameraInitialLocation.getPitch());
                    viewpoint.setHeading(paramCameraInitialLocation.getBearing());

                    // The layer index is passed boxed as an Integer, which sends setCameraPosition
                    // down its layer-index branch.
                    setCameraPosition(paramCameraInitialLocation.getLayerIndex(), viewpoint, false);
                }
            }, 100L);
        } else {
            String defaultFloorLayerId;
            // The UI config's default floor map id is used first and the app config only when the
            // UI config has none.
            if (App.ui().getMap() != null && !TextUtils.isEmpty(App.ui().getMap().getDefaultFloorMapId())) {
                defaultFloorLayerId = App.ui().getMap().getDefaultFloorMapId();
            } else {
                // If nothing is found in the UI config, fall back to the app config
                defaultFloorLayerId = App.config().getString("map_default_layer_map_id");
            }

            if (TextUtils.isEmpty(defaultFloorLayerId)) {
                // Only a warning: the code below still runs with the empty id, and no floor then
                // matches it.
                Log.w(TAG, "Default floor layer id not found in json or config. Defaulting to outside");
            }

            // Iterate through floor list find a floor with defaultFloorLayerId
            int mapId = App.helper().getSelectedMapId();
            MapDao mapDao = new MapDao(mapId);
            List<Floor> floors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());
            // The first floor whose map id equals the default id becomes currentFloor; if none
            // matches, currentFloor keeps its earlier value, null on first use.
            for (Floor floor : floors) {
                if (floor.getMapId().equals(defaultFloorLayerId)) {
                    currentFloor = floor;
                    buttonMapSelectFloor.setText(floor.getDisplayLabel());
                    break;
                }
            }

            String floorMapId = "";
            if (currentFloor != null) {
                floorMapId = currentFloor.getMapId();
            }

            updateBuildingBanner();
            floorListHide();
            // The default id chooses which floor's viewpoint to use, while floorMapId names the
            // layer the camera is set to.
            setDefaultFloorCameraView(defaultFloorLayerId, floorMapId);
        }
    }

    /**
     * An indoor floor shows its building's name; no floor or the "outside" floor shows the app's
     * hospital name, with the venue name added when the two differ ignoring case. For example, an
     * app name "Central" and venue "East Wing" give "Central - East Wing", while a venue named
     * "central" gives just "Central".
     */
    private void updateBuildingBanner() {
        TextView txtBuildingBanner = getView().findViewById(R.id.txtMapBuildingBanner);

        if (currentFloor != null && !TextUtils.isEmpty(currentFloor.getMapId()) && !currentFloor.getMapId().equals("outside")) {
            int mapId = App.helper().getSelectedMapId();
            MapDao mapDao = new MapDao(mapId);
            Building building = mapDao.getBuilding(currentFloor.getBuildingId());
            txtBuildingBanner.setText(building.getName());
        } else {
            if (getString(R.string.app_hospital_name).equalsIgnoreCase(App.helper().getSelectedVenue().getName())) {
                txtBuildingBanner.setText(getString(R.string.app_hospital_name));
            } else {
                txtBuildingBanner.setText(String.format(Locale.ENGLISH, "%s - %s", getString(R.string.app_hospital_name), App.helper().getSelectedVenue().getName()));
            }
        }
    }

    /**
     * Set default camera location of a floor
     *
     * @param floorMapId       Floor whose default camera view is used
     * @param cameraLayerMapId Layer the camera is set to
     */
    private void setDefaultFloorCameraView(String floorMapId, String cameraLayerMapId) {
        // When the UI config has any default floor views, that whole map is used even if it lacks
        // this floor, and the helper's per-floor default is not consulted. For example, with UI
        // views only for "F1", a call for "F2" finds no view and only sets the camera layer.
        Map<String, UiConfigMap.CameraViewpoint> defaultViews = new HashMap<>();
        if (App.ui().getMap() != null && App.ui().getMap().getDefaultFloorViews() != null && !App.ui().getMap().getDefaultFloorViews().isEmpty()) {
            defaultViews = App.ui().getMap().getDefaultFloorViews();
        } else {
            // If nothing is found in the UI config, use the default camera viewpoint of the floor
            int venueId = App.helper().getSelectedVenue().getMapID();
            UiConfigMap.CameraViewpoint viewpoint = App.helper().getDefaultCameraViewpoint(venueId, floorMapId);
            if (viewpoint != null) {
                defaultViews.put(floorMapId, viewpoint);
            }
        }

        // Without a viewpoint, the layer change happens at once, nothing is cached, and a warning
        // is logged.
        if (defaultViews == null || defaultViews.isEmpty() || !defaultViews.containsKey(floorMapId)) {
            setCameraPosition(cameraLayerMapId, null, false);
            Log.w(TAG, "default camera view for floor " + floorMapId + " not found in json or config");
        } else {
            final UiConfigMap.CameraViewpoint cameraLocation = defaultViews.get(floorMapId);

            // With a viewpoint, the camera is set 100 ms later and the same runnable then stores
            // the viewpoint in the cache.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCameraPosition(cameraLayerMapId, cameraLocation, false);
                    // The cache key is the current floor's map id plus "," and the camera layer
                    // id, or the map id alone when the layer is null. For example, "F2" with layer
                    // "F2" gives "F2,F2", and "F2" with null gives "F2". It is computed when the
                    // runnable runs, 100 ms later, not when it is posted. Without a current floor
                    // nothing is cached.
                    if (currentFloor == null) {
                        return;
                    }
                    String cachedKey = currentFloor.getMapId();
                    if (cameraLayerMapId != null) {
                        cachedKey += "," + cameraLayerMapId;
                    }
                    cachedCameraCoords.put(cachedKey, cameraLocation);
                }
            }, 100L);
        }
    }

    /**
     * floorLayer is dispatched on its type: an Integer is a layer index, a String is a floor map
     * id where "outside", in any case, shows the venue view instead of a layer, and null or any
     * other type leaves the layer as is. For example, ("F2", null, false) switches the layer but
     * keeps the camera position, and (3, viewpoint, false) switches to layer 3 and then places the
     * camera.
     */
    private void setCameraPosition(Object floorLayer, UiConfigMap.CameraViewpoint viewpoint, boolean animate) {
        IndoorMapManager manager = getMapFragment().getInsideMap();

        if (floorLayer != null) {
            if (floorLayer instanceof Integer) {
                manager.setCameraLayer((Integer) floorLayer, animate);
            } else if (floorLayer instanceof String) {
                String floorId = (String) floorLayer;
                if (floorId.equalsIgnoreCase("outside")) {
                    manager.showVenueView(false);
                } else {
                    manager.setCameraLayer(floorId, animate);
                }
            }
        }

        if (viewpoint != null) {
            // The viewpoint's position gives x, y and altitude, and pitch and heading are set in
            // the same call.
            manager.setCamera(viewpoint.getPosition().getX(), viewpoint.getPosition().getY(), viewpoint.getPosition().getAltitude(), viewpoint.getPitch(), viewpoint.getHeading());
        }
    }

    /**
     * Returns early if the activity is gone or finishing or the outdoor map has no view yet.
     * Otherwise it frames the geofence of the current floor's venue, pads the map so the visible
     * area sits above the building banner, and listens for zooming back in.
     */
    @Override
    public void onOutsideMapReady(final MixedMapFragment mapFragment) {
        Log.d(TAG, "Outside map ready");

        if (getActivity() == null || getActivity().isFinishing() || getMapFragment().getOutsideMapFragment().getView() == null) {
            return;
        }

        if (currentFloor != null) {
            int mapId = App.helper().getSelectedMapId();
            MapDao mapDao = new MapDao(mapId);

            Building currentBuilding = mapDao.getBuilding(currentFloor.getBuildingId());
            if (currentBuilding != null) {
                Venue currentVenue = mapDao.getVenue(currentBuilding.getVenueId());
                if (currentVenue != null && currentVenue.getConfig() != null) {
                    try {
                        JSONObject obj = new JSONObject(currentVenue.getConfig());
                        JSONArray locationsArray = obj.getJSONArray("locations");

                        if (locationsArray != null) {
                            List<LocationCoordinate> locations = GeoHelper.parseJSONGeofence(locationsArray);
                            if (locations != null && !locations.isEmpty()) {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (LocationCoordinate coord : locations) {
                                    builder.include(new LatLng(coord.getLatitude(), coord.getLongitude()));
                                }

                                LatLngBounds bounds = builder.build();

                                // Bounds are fitted to the full display size with padding of 12%
                                // of its width; for example, a 1080-pixel-wide screen gives (int)
                                // 129.6 = 129 pixels.
                                int width = getResources().getDisplayMetrics().widthPixels;
                                int height = getResources().getDisplayMetrics().heightPixels;
                                int padding = (int) (width * 0.12);
                                getMapFragment().getOutsideMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "onOutsideMapReady: Invalig venue geofences", e);
                    }
                }
            }
        }

        Rect rect = new Rect();
        getMapFragment().getOutsideMapFragment().getView().getLocalVisibleRect(rect);
        // Only the bottom padding is set: the outdoor view's visible height minus 80 minus the
        // banner height, for example 1600 - 80 - 60 = 1460 pixels.
        getMapFragment().getOutsideMap().setPadding(0, 0, 0, rect.height() - 80 - getView().findViewById(R.id.txtMapBuildingBanner).getHeight());

        getMapFragment().getOutsideMap().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Every camera move above zoom 18 runs this, so zooming in keeps switching to the
                // indoor venue view; passing "outside" with a null layer caches the view under the
                // current floor's map id alone.
                if (getMapFragment().getOutsideMap().getCameraPosition().zoom > 18) {
                    getMapFragment().getInsideMap().showVenueView(false);
                    setDefaultFloorCameraView("outside", null);
                    getMapFragment().insideMapShow();
                }
            }
        });
    }

    /**
     * Returns null when no child with this tag is present; onUpdateLocation checks for that before
     * using it.
     */
    public MixedMapFragment getMapFragment() {
        return (MixedMapFragment) getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    /**
     * Only entry alerts with a message show the banner; an exit alert hides it, and an entry
     * without a message changes nothing.
     */
    public void onRegionAlert(RegionAlert regionAlert) {
        if (regionAlert.isEnter()) {
            String regionMessage = regionAlert.getMessage();
            if (regionMessage != null) {
                List<CustomAlert> alertList = new ArrayList<CustomAlert>();
                int index = -1;
                // Custom zone alerts are looked up only when the config flag is on; otherwise
                // index stays -1 and the plain region message is shown.
                if (App.config().getBoolean("CONFIG_COVID_19_INFO", false)) {
                    alertList = App.helper().getCustomZoneAlertsForVenue(App.helper().getSelectedVenue());
                    index = App.helper().checkCustomZoneAlerts(alertList, regionAlert);
                }
                if (index != -1) {
                    final CustomAlert alert = alertList.get(index);
                    String richText = alert.getRichText();
                    // The alert's background color string must be a form Color.parseColor accepts,
                    // such as "#RRGGBB", or the call throws IllegalArgumentException.
                    alertBannerCardView.setCardBackgroundColor(Color.parseColor(alert.getBackgroundColor()));
                    alertTextView.setText(Html.fromHtml(richText));
                    alertTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            // Tapping the banner opens the alert URL in the web view fragment,
                            // which requires the host activity to be a MainDrawerActivity.
                            bundle.putString("url", alert.getUrl());
                            ((MainDrawerActivity) getActivity()).showFragment(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, bundle);
                        }
                    });
                } else {
                    // Plain region messages use a fixed opaque ARGB color.
                    alertBannerCardView.setCardBackgroundColor(0xff00a9f4);
                    alertTextView.setText(regionMessage);
                }

                // The banner hides itself 15 s after the latest alert, whose timer replaces the
                // earlier one. Timer runs on its own thread, so the view change is sent to the UI
                // thread, and skipped once the fragment has no activity.
                if (alertBannerTimer != null) {
                    alertBannerTimer.cancel();
                }
                alertBannerTimer = new Timer();
                alertBannerTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alertBannerCardView.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }, 15000);

                alertBannerCardView.setVisibility(View.VISIBLE);
            }
        } else if (regionAlert.isExit()) {
            alertBannerCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Filters run in this order and each can drop the update: no map fragment or inside map, map
     * not ready, a network fix, or a GPS fix that LocationUtils rejects for this activity.
     */
    public void onUpdateLocation(final LocationCoordinate location) {
        if( getMapFragment() == null ) {
            return;
        }

        if( getMapFragment().getInsideMap() == null ) {
            return;
        }

        if( !getMapFragment().insideIsMapReady() ) {
            return;
        }

        if( LocationUtils.isNetworkLocation(location)) {
            return;
        }

        if( LocationUtils.isGPSLocation(location)) {
            if( !LocationUtils.shouldUseGPSLocation(getActivity(), location)) {
                return;
            }
        }

        // The layer index is derived before the check below, so the debug panel still updates for
        // a location that falls on no layer, and only the map work is skipped.
        getMapFragment().getInsideMap().updateLayerIndex(location);

        Log.e(TAG, "onUpdateLocation: location=" + location.getDetails());

        if (App.helper().isDebugModeEnabled()) {
            debugUpdateLocationInfo(location);
        }

        if (!location.hasLayerIndex()) {
            return;
        }

        if (LocationUtils.isBeaconLocation(location)) {
            // Beacon fixes are marked as inside, which the debug panel shows as "in".
            location.setInside(true);
        }

        // Show user location
        boolean firstFix = getMapFragment().getInsideMap().getUserLocation() == null;
        // firstFix was read before this call because setting the user location makes
        // getUserLocation non-null from then on.
        getMapFragment().getInsideMap().setUserLocation(location);

        // The marker gets a copy raised to altitude 1, so the caller's location object keeps its
        // own altitude.
        LocationCoordinate blueDotLocation = new LocationCoordinate(location);
        blueDotLocation.setAltitude(1);

        // The marker is added once, on the layer of the first accepted fix, and afterwards only
        // moved.
        if (blueDotMarker == null) {
            blueDotMarker = new Marker(blueDotLocation);
            blueDotMarker.setImageName("nav_route_blue_dot");
            getMapFragment().getInsideMap().addMarker(blueDotMarker, location.getLayerIndex());
        }

        Log.e(TAG, "onUpdateLocation: blueDotLocation=" + blueDotLocation.getDetails());

        // On the first fix the marker was just made from this location, so sameLayer is true
        // there, but firstFix still forces the jump below instead of an animation.
        boolean sameLayer = blueDotMarker.getLocation().getLayerIndex() == blueDotLocation.getLayerIndex();
        if (!firstFix && sameLayer) {
            // Moves within one layer are animated; a first fix or a layer change places the marker
            // directly.
            getMapFragment().getInsideMap().animateMarkerTo(blueDotMarker, blueDotLocation, blueDotLocation.getLayerIndex(), 0.5);
        } else {
            getMapFragment().getInsideMap().setMarkerPosition(blueDotMarker, blueDotLocation, blueDotLocation.getLayerIndex());
        }

        // The current heading is kept so placing the camera does not rotate the view.
        double cameraHeading = getMapFragment().getInsideMap().getCameraHeading();

        if (firstFix) {
            // Set camera on the first location fix, keep the camera heading the same, and set it on the blue dot position.
            getMapFragment().getInsideMap().setCameraLayer(location.getLayerIndex(), false);
            // The first fix always centres the camera at pitch -70 on the fix's layer, whether or
            // not follow mode is on.
            getMapFragment().getInsideMap().setCamera(location, -70, cameraHeading);
        } else if (isCameraFollowingBlueDot) {
            // Center the camera on the blue dot.
            // If camera is on a new layer, immediately set the camera.
            if (!sameLayer) {
                getMapFragment().getInsideMap().setCameraLayer(location.getLayerIndex(), false);
                getMapFragment().getInsideMap().setCamera(location, -70, cameraHeading);
            } else {
                // The layer is set even when unchanged, and the camera animates only once the user
                // is more than 3 units from it, with the heading computed from the camera position
                // to the new location.
                getMapFragment().getInsideMap().setCameraLayer(location.getLayerIndex(), false);
                if (getMapFragment().getInsideMap().getUserLocationDistanceFromCamera() > 3) {
                    LocationCoordinate camera = getMapFragment().getInsideMap().getCameraPosition();
                    double heading = getMapFragment().getInsideMap().computeHeading(camera, location);
                    getMapFragment().getInsideMap().animateCameraTo(location, location.getLayerIndex(), -70, heading);
                }
            }
        }

        Log.e(TAG, "onUpdateLocation: blueDotMarkerLocation=" + blueDotMarker.getLocation().getDetails());
    }

    /**
     * Builds the debug panel text on the UI thread from a copy of the location converted to
     * latitude and longitude when it arrived in scene coordinates, then keeps that copy for the
     * next call.
     */
    private void debugUpdateLocationInfo(LocationCoordinate location) {
        if (location == null) {
            return;
        }

        // Convert to latitude/longitude
        if (!location.isUsingGeoCoordinates()) {
            LocationCoordinate tmp = getMapFragment().getInsideMap().convertSceneToLatLngPos(location);
            LocationCoordinate copy = new LocationCoordinate(location);
            copy.setUsingGeoCoordinates(tmp.isUsingGeoCoordinates());
            copy.setLatitude(tmp.getLatitude());
            copy.setLongitude(tmp.getLongitude());
            copy.setAltitude(tmp.getAltitude());
            location = copy;
        }

        // These keep their initial values when there is no earlier location with a nonzero time.
        long timeDiff = -9999;
        long accX = -9999;
        long accY = -9999;

        if (oldLocation != null && oldLocation.getTime() != 0) {
            // For example, times of 12000 and 9000 give (12000 - 9000) / 1000 = 3.
            timeDiff = (location.getTime() - oldLocation.getTime()) / 1000;

            accX = Math.round(oldLocation.getLatitudeOrY() - location.getLatitudeOrY());
            accY = Math.round(oldLocation.getLongitudeOrX() - location.getLongitudeOrX());
        }

        final LocationCoordinate newLocation = location;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    TextView txtMapDebug = getView().findViewById(R.id.txtMapDebug);
                    if (txtMapDebug != null) {

                        // A layer index of -1 means the position is on no layer, and the layer
                        // part of the ALT field is then left empty.
                        int currentLayer = getMapFragment().getInsideMap().getLayerIndexFromPosition(newLocation);

                        String provider = newLocation.getProviderName();

                        String info = String.format(
                                Locale.US,
                                "<b>%s (%d)</b>   <b>PROVIDER:</b> %s   <b>MEMS:</b> %3s<br>" +
                                        "<b>NAO START:</b> %s<br>" +
                                        "<b>NAO UPDATE:</b> %s<br>" +
                                        "<b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)<br>" +
                                        "<b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f",

                                SysHelper.getAppVersionName(App.get()), SysHelper.getAppVersionCode(App.get()),
                                provider, newLocation.getMems() ? "ON" : "off",
                                StringHelper.toDateString(LocationKit.getLocationProvider().getSessionStartTime()),
                                StringHelper.toDateString(newLocation.getTime()),
                                newLocation.getLatitudeOrY(),
                                newLocation.getLongitudeOrX(),
                                newLocation.isInside() ? "in" : "out",
                                newLocation.getAltitude(),
                                currentLayer != -1
                                        ? String.format(Locale.getDefault(), "(%d, %s)", currentLayer, getMapFragment().getInsideMap().getLayerName(currentLayer))
                                        : "",
                                newLocation.getAccuracy(),
                                newLocation.getBearing()
                        );


                        Log.d(TAG, info);
                        txtMapDebug.setText(Html.fromHtml(info));
                        txtMapDebug.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        oldLocation = location;
    }

    /**
     * For request code 1 the result data goes to the screenshot utility; on RESULT_OK, after 300
     * ms, the camera viewpoint is restored and a log with a screenshot is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            App.helper().getScreenshotUtils().setData(data);
            if (resultCode == Activity.RESULT_OK) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMapFragment().popCameraViewpoint();
                        App.helper().sendLogWithScreenshot(getActivity());
                    }
                }, 300);
            }
        }
    }

    /**
     * The work is posted to the UI thread because it changes views. currentFloor is replaced when
     * the new floor has a different map id or when no floor was set yet; in the second case a
     * floor that cannot be found leaves it null and the banner falls back to the venue name.
     */
    @Override
    public void onBeforeFloorChange(String fromFloorMapId, String toFloorMapId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int mapId = App.helper().getSelectedMapId();
                MapDao mapDao = new MapDao(mapId);

                Venue currentVenue = App.helper().getSelectedVenue();
                if (currentVenue != null) {
                    Floor newFloor = mapDao.getFloorInVenueByMapId(currentVenue.getID(), toFloorMapId);
                    if ((newFloor != null && currentFloor != null && !currentFloor.getMapId().equals(newFloor.getMapId()))
                            || currentFloor == null) {
                        currentFloor = newFloor;

                        if (currentFloor != null) {
                            buttonMapSelectFloor.setText(currentFloor.getDisplayLabel());
                        }

                        updateBuildingBanner();
                    }
                }
            }
        });
    }

    /**
     * Only logs the floor ids.
     */
    @Override
    @Deprecated
    public void onAfterFloorChange(String fromFloorMapId, String toFloorMapId) {
        Log.e(TAG, "onAfter changed from:" + fromFloorMapId + ". to:" + toFloorMapId);
    }

    @Override
    public void onAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
    }

    /**
     * The warning flag is set once per fragment and only if it is not already stored in the app
     * config, so the persisted flag also stops later instances from setting it again.
     */
    @Override
    public void onRecalibrateNeeded(int errorCount) {
        if (!recalibrating && !App.config().getBoolean("COMPASS_ALIGNMENT_WARNING", false)) {
            recalibrating = true;

            // Remember that the compass alignment warning has been raised
            App.config().put("COMPASS_ALIGNMENT_WARNING", true);
        }
    }

    /**
     * On show the control slides up from one height below its place, and on hide it slides down by
     * its height; the visibility change happens before the animation starts, and before layout the
     * height is 0, so there is no visible slide.
     */
    private void showRecenterView(boolean show) {
        if (layoutMapReCenter != null) {
            TranslateAnimation animate;
            if (show) {
                animate = new TranslateAnimation(0, 0, layoutMapReCenter.getHeight(), 0);
                layoutMapReCenter.setVisibility(View.VISIBLE);
            } else {
                animate = new TranslateAnimation(0, 0, 0, layoutMapReCenter.getHeight());
                layoutMapReCenter.setVisibility(View.GONE);
            }

            animate.setDuration(ANIMATION_DURATION);
            layoutMapReCenter.startAnimation(animate);
        }
    }
}
