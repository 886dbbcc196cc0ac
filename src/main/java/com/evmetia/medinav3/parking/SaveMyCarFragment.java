/*
 * Lets the user record where they parked inside the selected venue. Once the indoor map is ready,
 * it reads the last known location and picks the nearest car-garage place and its floor. It then
 * fills a panel with venue, place and level text, and on save stores the car location and place
 * through ParkingUtils. After saving it either opens the parking planner or finishes the activity
 * with a result. With no location, a non-cancelable wait dialog gives way, on tap or timeout, to a
 * dialog listing the floors of the user's building. Three flags decide whether saving asks for
 * confirmation, whether picking a level saves at once, and whether location updates may redraw the
 * panel: isParkingLevelSetManually, saveOnLevelSelection and isParkingConfirmationDialogDisplayed.
 */
package com.evmetia.medinav3.parking;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.PictureChooserUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * onCreateView registers this fragment as MixedMapFragment's MapReadyListener, so onInsideMapReady
 * drives the first fill of the panel. The map fragment is found by tag in the child fragment
 * manager, so it must be attached there before any method that calls getMapFragment runs.
 */
public class SaveMyCarFragment extends BaseAppFragment implements MixedMapFragment.MapReadyListener {

    private static final String TAG = "SaveMyCarFragment";

    //region Constants
    private static final int PICK_IMAGE_REQUEST = 100;
    /**
     * Compared with NearestPlaceInfo.distance, in whatever unit that field uses. A same-floor
     * garage at 49.9 is kept. At 50 or more, the search widens to every floor of the venue.
     */
    private static final Double NEAREST_SAME_FLOOR_PARKING_DISTANCE_THRESHOLD = 50d;
    /**
     * Minimum gap between panel refreshes in onUpdateLocation, measured as a difference of
     * location.getTime() values. The test is strictly greater-than, so a gap of exactly 3000 does
     * not refresh.
     */
    private static final long VIEWS_UPDATE_TIME = 3000;

    /**
     * Passed to Handler.postDelayed, so this is milliseconds. After 30 seconds without a usable
     * fix, the wait dialog gives way to manual level selection.
     */
    private static final long MANUAL_SELECTION_TIMEOUT = 30000;
    //endregion

    //region Fields
    private boolean paramFromDirectory;
    /**
     * Set in onCreateView before any map callback can run, because initViews, onInsideMapReady and
     * the dialogs all look up views through it.
     */
    private View rootView;
    private Dialog parkingLevelSelectionDialog;
    /**
     * Set only when the user picks a row in the level dialog. After that, Save skips the
     * confirmation dialog and saveCarLocation ignores the coordinate fetched with true. A later
     * null place also no longer reopens level selection.
     */
    private boolean isParkingLevelSetManually = false;
    /**
     * Set when the user answers No in the confirmation dialog. The next level chosen is then saved
     * at once instead of only refreshing the panel.
     */
    private boolean saveOnLevelSelection = false;
    /**
     * True while the confirmation dialog is up. onUpdateLocation will not redraw the panel or
     * rebind its buttons in that time.
     */
    private boolean isParkingConfirmationDialogDisplayed = false;
    private AlertDialog waitForLocationDialog;
    /**
     * Created together with parkingLevelRunnable in showWaitForLocationDialog, so every null check
     * on the pair passes or fails for both.
     */
    private Handler parkingLevelHandler;
    private Runnable parkingLevelRunnable;
    /**
     * Time of the last fix that redrew the panel. It stays null until the first redraw, so the
     * first beacon or test fix always redraws unless the confirmation dialog is showing.
     */
    private Long lastUpdateLocationTime;
    /**
     * Previous fix shown in the debug text. It holds the converted geo coordinates whenever the
     * incoming fix used scene coordinates.
     */
    private LocationCoordinate oldLocation;
    //endregion

    //region Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_save_my_car, container, false);
        initParams(getArguments());
        getMapFragment().setMapReadyListener(this);
        return rootView;
    }

    /**
     * A missing bundle or key leaves paramFromDirectory false. That flag picks which exit
     * saveCarLocation takes.
     */
    private void initParams(Bundle arguments) {
        if (arguments != null) {
            paramFromDirectory = arguments.getBoolean("fromDirectory", false);
            Log.d(TAG, "paramFromDirectory = " + paramFromDirectory);
        }
    }

    /**
     * With a place, fills the three text views and binds the three buttons to this place and
     * floor. The listeners are replaced on every call, so the most recent refresh decides what
     * Save stores. With a null place and no manual level yet, it ends the wait dialog and its
     * timeout and opens level selection, unless that dialog is already showing, so repeated null
     * refreshes don't stack dialogs.
     */
    private void initViews(final Place finalNearestParking, final Floor parkingFloor) {
        if (finalNearestParking != null) {
            final MapDao dao = new MapDao(App.helper().getSelectedMapId());
            Venue currentVenue = App.helper().getSelectedVenue();

            String welcomeToCampus = String.format(Locale.ENGLISH, "%s %s", getString(R.string.welcome_to), currentVenue.getName());
            TextView txtSaveMyCarWelcomeToCampus = rootView.findViewById(R.id.txtSaveMyCarWelcomeToCampus);
            txtSaveMyCarWelcomeToCampus.setText(welcomeToCampus);

            String youHaveArrivedAtPlaceName = String.format(Locale.ENGLISH, "%s %s", getString(R.string.you_have_arrived_at), finalNearestParking.getName());
            TextView txtSaveMyCarYouHaveArrived = rootView.findViewById(R.id.txtSaveMyCarYouHaveArrived);
            txtSaveMyCarYouHaveArrived.setText(youHaveArrivedAtPlaceName);

            Floor parkingFloorFinal;
            // A null floor comes from onInsideMapReady or onUpdateLocation when the layer index
            // was -1. The place's own floor id is used instead. The Save listener still receives
            // the original, possibly null, parkingFloor, and the confirmation dialog repeats this
            // fallback.
            if (parkingFloor == null) {
                parkingFloorFinal = dao.getFloor(finalNearestParking.getFloorID());
            } else parkingFloorFinal = parkingFloor;

            Building building = dao.getBuilding(parkingFloorFinal.getBuildingId());
            String buildingName = building.getName();
            String addressText = String.format(Locale.ENGLISH, "%s - %s", buildingName, parkingFloorFinal.getName());
            // When building and floor share a name, ignoring case, it is shown once. Building "P1"
            // with floor "p1" gives "p1", not "P1 - p1".
            if (buildingName.equalsIgnoreCase(parkingFloorFinal.getName())) {
                addressText = parkingFloorFinal.getName();
            }
            TextView txtSaveMyCarPlaceAddress = rootView.findViewById(R.id.txtSaveMyCarPlaceAddress);
            txtSaveMyCarPlaceAddress.setText(addressText);

            View btnSaveMyCarSaveLocation = rootView.findViewById(R.id.btnSaveMyCarSaveLocation);
            btnSaveMyCarSaveLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a manual pick the level is already confirmed, so Save stores it
                    // directly. A detected level goes through the yes/no dialog first.
                    if (isParkingLevelSetManually) {
                        saveCarLocation(finalNearestParking);
                    } else {
                        promptSaveCarLocationConfirmation(finalNearestParking, parkingFloor);
                    }
                }
            });

            View btnSaveMyCarAddPhoto = rootView.findViewById(R.id.btnSaveMyCarAddPhoto);
            btnSaveMyCarAddPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PICK_IMAGE_REQUEST is the request code that marks the chosen picture's
                    // result when it reaches the activity.
                    PictureChooserUtils.showPictureSourceDialog(Objects.requireNonNull(getActivity()), PICK_IMAGE_REQUEST);
                }
            });

            final Button btnSaveMyCarEditLevel = rootView.findViewById(R.id.btnSaveMyCarEditLevel);
            // Label reads "<level>: <floor name>". Tapping it opens manual selection even when a
            // level was detected.
            btnSaveMyCarEditLevel.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.level), parkingFloorFinal.getName()));
            btnSaveMyCarEditLevel.setVisibility(View.VISIBLE);
            btnSaveMyCarEditLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showParkingLevelSelectionDialog();
                }
            });
        } else if (!isParkingLevelSetManually && (parkingLevelSelectionDialog == null || !parkingLevelSelectionDialog.isShowing())) {
            if (waitForLocationDialog != null && waitForLocationDialog.isShowing())
                waitForLocationDialog.dismiss();
            if (parkingLevelHandler != null && parkingLevelRunnable != null)
                parkingLevelHandler.removeCallbacks(parkingLevelRunnable);
            showParkingLevelSelectionDialog();
        }
    }

    /**
     * Shows the detected building and level for a yes/no answer. Yes saves the place. No sets
     * saveOnLevelSelection and opens level selection, so the level picked there is saved without a
     * second question.
     */
    private void promptSaveCarLocationConfirmation(final Place finalNearestParking, final Floor parkingFloor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_yes_no_message, null);
        builder.setView(dialogView);

        int mapID = App.helper().getSelectedMapId();
        final MapDao dao = new MapDao(mapID);
        Floor parkingFloorFinal;
        if (parkingFloor == null) {
            parkingFloorFinal = dao.getFloor(finalNearestParking.getFloorID());
        } else parkingFloorFinal = parkingFloor;
        Building building = dao.getBuilding(parkingFloorFinal.getBuildingId());
        String buildingName = building.getName();
        String messageText = String.format(Locale.getDefault(), "%s\n %s - %s\n%s",
                getString(R.string.your_have_saved_your_car_in), buildingName, parkingFloorFinal.getName(),
                getString(R.string.is_this_correct));

        // When building and floor names match, the place name stands in for the building. Place
        // "Garage A" with building and floor "P2" gives "Garage A - P2".
        if (buildingName.equalsIgnoreCase(parkingFloorFinal.getName())) {
            messageText = String.format(Locale.getDefault(), "%s\n %s - %s \n%s", getString(R.string.your_have_saved_your_car_in), finalNearestParking.getName(), parkingFloorFinal.getName(), getString(R.string.is_this_correct));
        }

        TextView txtDialogMessage = dialogView.findViewById(R.id.txtDialogMessage);
        txtDialogMessage.setText(messageText);
        // Set before show() so onUpdateLocation stops redrawing at once. Closing by button, back
        // or outside touch clears it again through the listeners below.
        isParkingConfirmationDialogDisplayed = true;

        final AlertDialog dialog = builder.show();
        dialogView.findViewById(R.id.btnDialogPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                saveCarLocation(finalNearestParking);
            }
        });
        dialogView.findViewById(R.id.btnDialogNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Set before the level dialog opens, so the row click handler sees it and calls
                // saveCarLocation instead of initViews.
                saveOnLevelSelection = true;
                showParkingLevelSelectionDialog();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                isParkingConfirmationDialogDisplayed = false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isParkingConfirmationDialogDisplayed = false;
            }
        });
    }

    /**
     * Uses the coordinate from getLastLocation(activity, true) unless the level was set manually.
     * Otherwise it stores the coordinate from the false call only when that point lies in a
     * parking geofence, and removes any stored coordinate when it does not. The place is saved in
     * every case.
     */
    private void saveCarLocation(Place finalNearestParking) {
        LocationCoordinate outsideLocationCoordinate = LocationUtils.getLastLocation(getActivity(), true);
        if (outsideLocationCoordinate != null && !isParkingLevelSetManually) {
            ParkingUtils.saveCarLocation(outsideLocationCoordinate);
        } else {
            LocationCoordinate insideLocationCoordinate = LocationUtils.getLastLocation(getActivity(), false);
            boolean isInsideParkingGeoFence = LocationUtils.isLocationInsideParkingGeoFence(insideLocationCoordinate);
            if (isInsideParkingGeoFence) {
                ParkingUtils.saveCarLocation(insideLocationCoordinate);
            } else {
                ParkingUtils.removeSavedCarLocation();
            }
        }

        ParkingUtils.saveCarPlace(finalNearestParking);
        // From the directory, the planner starts with fromDirectory set and this activity stays
        // open. Otherwise the activity returns RESULT_OK and finishes. Its "savedCarLocation"
        // extra holds outsideLocationCoordinate, which is null when the true call found no fix.
        if (paramFromDirectory) {
            Intent parkingPlannerIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
            parkingPlannerIntent.putExtra("fromDirectory", true);
            startActivity(parkingPlannerIntent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("savedCarLocation", outsideLocationCoordinate);
            Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Needs a last location, a ready inside map, and a true result from updateLayerIndex. The
     * floor is then found by layer index. On an indoor floor it returns the nearest garage on that
     * floor if it is under the threshold, else the nearest garage anywhere in the venue. On an
     * outside floor it returns the parking geofence containing the point. Any failed step is
     * logged and null is returned.
     */
    private Place getNearestParking() {
        LocationCoordinate currentLocation = LocationUtils.getLastLocation(getActivity());
        LocationCoordinate parkingLocation = null;
        Place nearestParking = null;
        if (currentLocation != null) {
            if (getMapFragment().insideIsMapReady() &&
                    getMapFragment().getInsideMap().updateLayerIndex(currentLocation)) {
                MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

                Floor currentFloor = mapDao.getFloorInVenueByLayerIndex(App.helper().getSelectedVenue().getID(), currentLocation.getLayerIndex());
                if (currentFloor != null) {
                    if (!currentFloor.isOutside()) {
                        parkingLocation = currentLocation;
                        List<MapDao.NearestPlaceInfo> nearestParkingList = mapDao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                parkingLocation, Collections.singletonList(currentFloor.getId().toString()),
                                Collections.singletonList(PlaceLocationType.CarGarage), 1);
                        // Example: a same-floor garage at 30 is returned. One at 80 triggers the
                        // venue-wide search, which may return that garage or a closer one on
                        // another floor.
                        if (nearestParkingList != null && !nearestParkingList.isEmpty()
                                && nearestParkingList.get(0).distance < NEAREST_SAME_FLOOR_PARKING_DISTANCE_THRESHOLD) {
                            nearestParking = nearestParkingList.get(0).place;
                        } else {
                            // A null floor filter lets the search cover every floor of the venue.
                            nearestParkingList = mapDao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                    parkingLocation, null,
                                    Collections.singletonList(PlaceLocationType.CarGarage), 1);
                            if (nearestParkingList != null && !nearestParkingList.isEmpty()) {
                                nearestParking = nearestParkingList.get(0).place;
                            }
                        }
                    } else {
                        parkingLocation = currentLocation;
                        nearestParking = LocationUtils.getGeoFenceParkingFromLocation(parkingLocation);
                    }
                } else {
                    Log.e(TAG, "getNearestParking: floor with layer " + currentLocation.getLayerIndex() + " not found");
                }
            } else {
                Log.e(TAG, "getNearestParking: map not ready or unable to get layer index for location");
            }
        } else {
            Log.e(TAG, "getNearestParking: unable to get last location");
        }

        return nearestParking;
    }

    /**
     * Returns null when no fragment carries that tag. onUpdateLocation is the only caller that
     * checks for this.
     */
    private MixedMapFragment getMapFragment() {
        return (MixedMapFragment) getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    @Override
    public void onInsideMapReady(MixedMapFragment mapFragment) {
        // The map is shown and the camera placed before any location work, so the panel appears
        // over a positioned map.
        mapFragment.insideMapShow();
        setDefaultCameraView();

        // The coordinate from the true call is tried first, then the one from the false call.
        // Either one is enough to look for parking. With neither, the wait dialog takes over.
        LocationCoordinate locationCoordinate = LocationUtils.getLastLocation(getActivity(), true);
        if (locationCoordinate == null) {
            locationCoordinate = LocationUtils.getLastLocation(getActivity(), false);
        }

        if (locationCoordinate != null) {
            SlidingUpPanelLayout slidingUpPanelLayout = rootView.findViewById(R.id.slidingPanelLayout);
            // Anchoring the sliding panel shows the details that initViews fills.
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

            Place finalNearestParking = getNearestParking();
            Floor parkingFloor = null;
            if (finalNearestParking != null) {
                LocationCoordinate parkingLocation = finalNearestParking.getGeoLocation();
                // The layer index is refreshed on the parking place's own location, so the -1
                // check on the next line tests the place and not the user.
                getMapFragment().getInsideMap().updateLayerIndex(parkingLocation);
                parkingFloor = getMapFragment().insideIsMapReady() && parkingLocation.getLayerIndex() != -1 ? ParkingUtils.getNearestParkingLevel(parkingLocation) : null;
            }
            initViews(finalNearestParking, parkingFloor);
        } else {
            showWaitForLocationDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. It ends through its button, the
     * timeout, or a beacon or test fix in onUpdateLocation, which also removes the pending
     * runnable, as onDestroy does.
     */
    private void showWaitForLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_info_message, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        TextView txtDialogMessage = dialogView.findViewById(R.id.txtDialogMessage);
        txtDialogMessage.setText(getString(R.string.wait_trying_to_find_location));
        waitForLocationDialog = builder.show();
        Button btnDialogCancel = dialogView.findViewById(R.id.btnDialogAction);
        btnDialogCancel.setText(getString(R.string.ill_select_my_location));
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parkingLevelHandler != null && parkingLevelRunnable != null)
                    parkingLevelHandler.removeCallbacks(parkingLevelRunnable);
                waitForLocationDialog.dismiss();
                showParkingLevelSelectionDialog();
            }
        });
        // new Handler() binds to the looper of the calling thread, so the runnable runs on that
        // thread.
        parkingLevelHandler = new Handler();
        parkingLevelRunnable = new Runnable() {
            public void run() {
                // The isShowing check turns the timeout into a no-op when a fix or the button
                // already closed the dialog.
                if (!Objects.requireNonNull(getActivity()).isFinishing() && waitForLocationDialog != null && waitForLocationDialog.isShowing()) {
                    waitForLocationDialog.dismiss();
                    showParkingLevelSelectionDialog();
                }
            }
        };
        parkingLevelHandler.postDelayed(parkingLevelRunnable, MANUAL_SELECTION_TIMEOUT);
    }

    /**
     * Lists every floor of the building containing the last location. If no building is found, the
     * activity finishes instead. A tapped row looks for the nearest garage on that floor, then
     * anywhere in the venue. A garage found only venue-wide gets the chosen floor's id and
     * altitude written onto it, so it is reported on the chosen level. Then
     * isParkingLevelSetManually is set, and the place is either saved or shown.
     */
    private void showParkingLevelSelectionDialog() {
        Place parkingPlace = getNearestParking();

        final List<ParkingSelectionItem> parkingSelectionItems = new ArrayList<>();

        final int mapID = App.helper().getSelectedMapId();
        final MapDao dao = new MapDao(mapID);
        LocationCoordinate locationCoordinate = LocationUtils.getLastLocation(getActivity());
        Building userBuilding = LocationUtils.getLocationBuilding(locationCoordinate);
        if (userBuilding == null) {
            Log.e(TAG, "User building not found. aborting save my car");
            Objects.requireNonNull(getActivity()).finish();
        } else {

            final List<Floor> parkingFloorList = dao.getFloorsForBuilding(userBuilding.getId());
            for (Floor floor : parkingFloorList) {
                ParkingSelectionItem parkingSelectionItem = new ParkingSelectionItem();
                // Example: with nearest parking "North Garage" and floors "P1" and "P2", the rows
                // read North Garage/P1 and North Garage/P2. With no parking place, the building
                // name labels each row.
                if (parkingPlace == null) {
                    parkingSelectionItem.setBuildingName(userBuilding.getName());
                } else {
                    parkingSelectionItem.setBuildingName(parkingPlace.getName());
                }
                parkingSelectionItem.setDisplayLabel(floor.getName());
                parkingSelectionItems.add(parkingSelectionItem);
            }
            View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_parking_selection_list, null);

            parkingLevelSelectionDialog = new Dialog(Objects.requireNonNull(getActivity()));
            parkingLevelSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            parkingLevelSelectionDialog.setContentView(dialogContent);
            parkingLevelSelectionDialog.setCancelable(true);
            parkingLevelSelectionDialog.setCanceledOnTouchOutside(true);

            RecyclerView recyclerParkingSelectionList = dialogContent.findViewById(R.id.recyclerParkingSelectionList);
            recyclerParkingSelectionList.setLayoutManager(new LinearLayoutManager(getActivity()));
            ParkingSelectionListAdapter parkingSelectionListAdapter = new ParkingSelectionListAdapter(parkingSelectionItems);
            recyclerParkingSelectionList.setAdapter(parkingSelectionListAdapter);
            parkingSelectionListAdapter.setOnItemClickListener(new ParkingSelectionListAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    boolean fixFloorID = false;
                    parkingLevelSelectionDialog.dismiss();
                    // Rows were built in parkingFloorList order, so the adapter position indexes
                    // the same floor.
                    Floor finalParkingFloor = parkingFloorList.get(position);

                    //pick the nearest parking lot
                    Place currentPlace = null;
                    // The search starts from the user's last location, not from the floor itself.
                    // The chosen floor only filters the candidates.
                    List<MapDao.NearestPlaceInfo> nearestParkingList = dao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                            LocationUtils.getLastLocation(getActivity()),
                            Collections.singletonList(finalParkingFloor.getId().toString()),
                            Collections.singletonList(PlaceLocationType.CarGarage), 1);
                    if (!nearestParkingList.isEmpty()) {
                        currentPlace = nearestParkingList.get(0).place;
                    } else {
                        nearestParkingList = dao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(),
                                LocationUtils.getLastLocation(getActivity()),
                                null,
                                Collections.singletonList(PlaceLocationType.CarGarage), 1);
                        if (!nearestParkingList.isEmpty()) {
                            currentPlace = nearestParkingList.get(0).place;
                            // Marks a garage found on another floor, so only that case has its
                            // floor id and altitude overwritten below.
                            fixFloorID = true;
                        }
                    }

                    // When no garage exists anywhere, the tap just closes the dialog and no flag
                    // changes.
                    if (currentPlace != null) {
                        if (fixFloorID && !currentPlace.getFloorID().equals(finalParkingFloor.getId().toString())) {
                            currentPlace.setFloorID(finalParkingFloor.getId().toString());
                        }
                        if (fixFloorID && currentPlace.getGeoLocation().getAltitude() != finalParkingFloor.getAltitude()) {
                            currentPlace.getGeoLocation().setAltitude(finalParkingFloor.getAltitude());
                        }

                        isParkingLevelSetManually = true;
                        if (saveOnLevelSelection) {
                            saveCarLocation(currentPlace);
                        } else
                            initViews(currentPlace, finalParkingFloor);
                    }
                }
            });

            Window window = parkingLevelSelectionDialog.getWindow();
            if (window != null) {
                // Copies the current window attributes and widens them to full screen width with
                // content height. The dialog is shown only when a window exists.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                parkingLevelSelectionDialog.show();
                window.setAttributes(layoutParams);
            }
        }
    }

    /**
     * The default floor map id comes from the UI map config, then from the
     * "map_default_layer_map_id" config key. If both are empty it becomes the first outside
     * floor's map id, with no camera layer change. Otherwise the camera switches to that layer
     * and, when a venue is selected, the id is normalized through the venue's floor lookup.
     */
    private void setDefaultCameraView() {
        // get the default floor
        String defaultFloor;
        if (App.ui().getMap() != null && !TextUtils.isEmpty(App.ui().getMap().getDefaultFloorMapId())) {
            defaultFloor = App.ui().getMap().getDefaultFloorMapId();
        } else {
            defaultFloor = App.config().getString("map_default_layer_map_id");
        }
        //set the initial floor layer
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        if (TextUtils.isEmpty(defaultFloor)) {
            Log.w(TAG, "Default floor layer id not found in json or config. Defaulting to outside");
            List<Floor> floors = mapDao.getFloors();
            for (Floor floor : floors) {
                if (floor.isOutside()) {
                    defaultFloor = floor.getMapId();
                    break;
                }
            }
        } else {
            getMapFragment().getInsideMap().setCameraLayer(defaultFloor, false);
            if (App.helper().getSelectedVenue() != null) {
                defaultFloor = mapDao.getFloorInVenueByMapId(App.helper().getSelectedVenue().getID(), defaultFloor).getMapId();
            }
        }
        setDefaultFloorCameraView(defaultFloor);
    }

    private void setDefaultFloorCameraView(String defaultFloorLayerId) {
        HashMap<String, UiConfigMap.CameraViewpoint> floorViewpoints = new HashMap<>();
        // Viewpoints come from the UI map config when it has any. Otherwise there is a single
        // entry from the venue's default viewpoint, keyed by the config layer id. Example: with no
        // UI viewpoints and config layer "L0", a request for "L0" moves the camera, while a
        // request for "L1" only logs a warning.
        if (App.ui().getMap() != null && App.ui().getMap().getDefaultFloorViews() != null && !App.ui().getMap().getDefaultFloorViews().isEmpty()) {
            floorViewpoints = App.ui().getMap().getDefaultFloorViews();
        } else {
            int mapID = App.helper().getSelectedVenue().getMapID();
            String defaultFloorLayerMapId = App.config().getString("map_default_layer_map_id");
            UiConfigMap.CameraViewpoint cameraViewpoint = App.helper().getDefaultCameraViewpoint(mapID, defaultFloorLayerMapId);
            if (cameraViewpoint != null) {
                floorViewpoints.put(defaultFloorLayerMapId, cameraViewpoint);
            }
        }

        if (floorViewpoints != null && !floorViewpoints.isEmpty() && floorViewpoints.containsKey(defaultFloorLayerId)) {
            final UiConfigMap.CameraViewpoint cameraLocation = floorViewpoints.get(defaultFloorLayerId);
            // The camera move runs 100 ms later through a new Handler, after setCameraLayer has
            // been called in setDefaultCameraView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMapFragment().getInsideMap().setCamera(cameraLocation.getPosition().getX(), cameraLocation.getPosition().getY(), cameraLocation.getPosition().getAltitude(), cameraLocation.getPitch(), cameraLocation.getHeading());
                }
            }, 100);
        } else {
            Log.w(TAG, "default camera view for floor " + defaultFloorLayerId + " not found on json or config");
        }
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment mapFragment) {
        //not used
    }

    /**
     * Does nothing until the inside map is ready, and drops network fixes. Only beacon or test
     * fixes update the layer index, refresh the panel when due, and end the wait dialog and its
     * timeout. Indoor fixes are also passed to the hosting BaseLocationAwareActivity.
     */
    public void onUpdateLocation(LocationCoordinate location) {
        if (getMapFragment() == null || getMapFragment().getInsideMap() == null || !getMapFragment().insideIsMapReady())
            return;

        if (LocationUtils.isNetworkLocation(location)) return;

        Log.e(TAG, "onUpdateLocation: location=" + location.getDetails());
        if (LocationUtils.isBeaconLocation(location) || LocationUtils.isTestLocation(location)) {
            getMapFragment().getInsideMap().updateLayerIndex(location);

            if (location.isInside() && getActivity() instanceof BaseLocationAwareActivity) {
                ((BaseLocationAwareActivity) getActivity()).setLastLocation(location);
            }

            boolean isTimeToUpdate = false;
            // Example: after a refresh at 10000, a fix at 12500 is skipped and one at 13100
            // refreshes, setting the mark to 13100. While the confirmation dialog shows, nothing
            // refreshes and the mark stays put.
            if (!isParkingConfirmationDialogDisplayed && (lastUpdateLocationTime == null || (location.getTime() - lastUpdateLocationTime) > VIEWS_UPDATE_TIME)) {
                isTimeToUpdate = true;
            }
            if (isTimeToUpdate) {
                lastUpdateLocationTime = location.getTime();
                Place finalNearestParking = getNearestParking();
                // The floor here is computed from the user's fix. onInsideMapReady computes it
                // from the parking place's location.
                Floor parkingFloor = getMapFragment().insideIsMapReady() && location.getLayerIndex() != -1 ? ParkingUtils.getNearestParkingLevel(location) : null;
                initViews(finalNearestParking, parkingFloor);
            }

            // Runs whether or not the panel refreshed. Any beacon or test fix counts as a found
            // location.
            if (waitForLocationDialog != null && waitForLocationDialog.isShowing())
                waitForLocationDialog.dismiss();
            if (parkingLevelHandler != null && parkingLevelRunnable != null)
                parkingLevelHandler.removeCallbacks(parkingLevelRunnable);

            if (App.helper().isDebugModeEnabled()) {
                debugUpdateLocationInfo(location);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //Restore the old camera view point of indoor map
        getMapFragment().popCameraViewpoint();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Store the current camera view point of indoor map
        getMapFragment().pushCameraViewpoint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wait-for-location timeout and its dialog end with the screen.
        if (parkingLevelHandler != null && parkingLevelRunnable != null)
            parkingLevelHandler.removeCallbacks(parkingLevelRunnable);
        if (waitForLocationDialog != null && waitForLocationDialog.isShowing())
            waitForLocationDialog.dismiss();
    }

    /**
     * Fixes in scene coordinates are first converted to latitude and longitude. A copy of the fix
     * takes the converted position, altitude and coordinate flag. The result is logged, shown in
     * the debug view as HTML, and kept as oldLocation.
     */
    private void debugUpdateLocationInfo(LocationCoordinate location) {
        if (location == null)
            return;

        //check if using scene coordinate in order to convert into gps location
        if (!location.isUsingGeoCoordinates()) {
            LocationCoordinate locationCoordinate = getMapFragment().getInsideMap().convertSceneToLatLngPos(location);
            LocationCoordinate sCoord = new LocationCoordinate(location);
            sCoord.setLatitude(locationCoordinate.getLatitude());
            sCoord.setLongitude(locationCoordinate.getLongitude());
            sCoord.setAltitude(locationCoordinate.getAltitude());
            sCoord.setUsingGeoCoordinates(locationCoordinate.isUsingGeoCoordinates());
            location = sCoord;
        }

        //Calculate the difference between new and old locations
        if (oldLocation != null && oldLocation.getTime() != 0) {
            long timeDiff = location.getTime() - oldLocation.getTime();
            long latDiff = Math.round(oldLocation.getLatitudeOrY() - location.getLatitudeOrY());
            long lonDiff = Math.round(oldLocation.getLongitudeOrX() - location.getLongitudeOrX());
        }

        if (getView() != null) {
            TextView txtSaveMyCarDebug = getView().findViewById(R.id.txtSaveMyCarDebug);
            if (txtSaveMyCarDebug != null) {
                txtSaveMyCarDebug.setVisibility(View.VISIBLE);
                String debugText = "";
                int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(location);
                String providerName = location.getProviderName();

                // Locale.US keeps '.' as the decimal point in coordinates. %3s pads MEMS so "ON"
                // prints as " ON". The layer appears as "(index, name)" only when the index is not
                // -1.
                debugText = String.format(Locale.US,
                        "<b>%s (%d)</b>   <b>PROVIDER:</b> %s   <b>MEMS:</b> %3s<br><b>NAO START:</b> %s<br><b>LAST UPDATE:</b>%s<br><b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)<br><b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f",
                        SysHelper.getAppVersionName(App.get()), SysHelper.getAppVersionCode(App.get()),
                        providerName,
                        location.getMems() ? "ON" : "off",
                        StringHelper.toDateString(LocationKit.getLocationProvider().getSessionStartTime()),
                        StringHelper.toDateString(location.getTime()),
                        location.getLatitudeOrY(),
                        location.getLongitudeOrX(),
                        location.isInside() ? "in" : "out",
                        location.getAltitude(),
                        layerIndex != -1 ? String.format(Locale.getDefault(), "(%d, %s)", layerIndex, getMapFragment().getInsideMap().getLayerName(layerIndex)) : "",
                        location.getAccuracy(),
                        location.getBearing());
                Log.d(TAG, debugText);
                // Html.fromHtml turns the <b> and <br> tags in debugText into bold text and line
                // breaks in the view.
                txtSaveMyCarDebug.setText(Html.fromHtml(debugText));
                txtSaveMyCarDebug.setVisibility(View.VISIBLE);
            }
        }
        oldLocation = location;
    }
    //endregion
}
