/*
 * Lets the user change an existing route's start, destination, transportation mode and one
 * optional stop, then builds a new route and hands it back to the hosting activity as its result.
 * initParams fills the endpoint fields from the fragment arguments before initViews reads them to
 * label the views and wire the listeners. Each endpoint can be held as a raw coordinate, a map
 * place or a staff member, and the Go listener uses them in that reverse order: staff first, then
 * place, then coordinate. Picks returned by the search activity arrive in onActivityResult, which
 * replaces one of those forms and clears the others. The reverse and mode buttons change only
 * these fields, which are read when Go is tapped.
 */
package com.evmetia.medinav3.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.map.model.Waypoint;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;

/**
 * Hosts the edit-route form. All endpoint state lives in the fields below and is read only when Go
 * is tapped.
 */
public class EditRouteFragment extends BaseAppFragment {
    private static final String TAG = "EditRouteFragment";

    // Request codes
    private static final int REQUEST_SELECT_PLACE_START = 100;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * which endpoint a search result fills.
     */
    private static final int REQUEST_SELECT_PLACE_WAYPOINT = 101;
    private static final int REQUEST_SELECT_PLACE_DESTINATION = 102;

    /**
     * Coordinate of the route's first leg start. It is set to null once the user picks a new start
     * in search, so Go then falls back to startPlace or startStaff.
     */
    private LocationCoordinate startLocation;
    private LocationCoordinate destinationLocation;
    /**
     * Resolved from the first leg's start map ID when that ID is non-empty, otherwise null until a
     * search pick sets it.
     */
    private Place startPlace;
    private Place destinationPlace;
    /**
     * Only ever set from a waypoint search result. When non-null, Go adds it as the single
     * waypoint.
     */
    private Place waypointPlace;
    /**
     * Set from the arguments or a search pick. When non-null, it takes precedence over startPlace
     * and startLocation on Go.
     */
    private Staff startStaff;
    private Staff destinationStaff;
    private TextView txtEditRouteStart;
    private TextView txtEditRouteWayPoint;
    private TextView txtEditRouteDestination;
    /**
     * Holds "walking", "driving" or "transit". It is set by initParams and the mode buttons, and
     * passed to RouteBuilder.setMode on Go.
     */
    private String transportationMode;
    /**
     * The route passed in. Its first and last legs supply the initial endpoints and the campus IDs
     * used for the labels.
     */
    private RouteEx paramRouteEx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_route, container, false);

        // initParams must run first, because initViews reads paramRouteEx, transportationMode and
        // the endpoint fields it sets.
        initParams(getArguments());
        initViews(view);
        return view;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.btnEditRouteCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getActivity()).finish();
            }
        });

        rootView.findViewById(R.id.btnEditRouteGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new builder is taken from the app factory on each tap, so repeated taps never
                // add to an earlier route.
                RouteBuilder routeBuilder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);
                Intent resultData = new Intent();

                // Start precedence is staff, then place, then coordinate. The staff object is also
                // put into the result so the caller receives it back.
                if(startStaff != null) {
                    resultData.putExtra("startStaff", startStaff);
                    addStaffStartDestinationPlace(startStaff, routeBuilder, true);
                } else if(startPlace != null) {
                    routeBuilder.addStart(startPlace);
                } else {
                    routeBuilder.addStart(startLocation);
                }

                // At most one waypoint is supported, sent as a one-element list.
                if(waypointPlace != null) {
                    routeBuilder.addWaypointList(Collections.singletonList(new Waypoint(waypointPlace)));
                }

                if(destinationStaff != null) {
                    resultData.putExtra("destinationStaff", destinationStaff);
                    addStaffStartDestinationPlace(destinationStaff, routeBuilder, false);
                } else if(destinationPlace != null) {
                    routeBuilder.addDestination(destinationPlace);
                    // A registration waypoint is added only when the destination is a place. Staff
                    // and coordinate destinations get none.
                    routeBuilder.addRegistrationWaypoint(getContext(), destinationPlace);
                } else {
                    routeBuilder.addDestination(destinationLocation);
                }

                routeBuilder.setMode(transportationMode);

                // Both coordinates stay non-null only while neither endpoint has been replaced
                // through search, because onActivityResult nulls them. A route with a newly picked
                // start or destination therefore gets no parking waypoint.
                if(startLocation != null && destinationLocation != null) {
                    routeBuilder.addParkingWaypoint();
                }

                RouteEx newRouteEx = routeBuilder.build();
                // A null route or one with no legs is reported with a snackbar. The activity stays
                // open so the user can change the inputs.
                if (newRouteEx == null || newRouteEx.getLegList() == null || newRouteEx.getLegList().isEmpty()) {
                    Snackbar.make(rootView, EditRouteFragment.this.getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
                            .setAction("Marker Action", null).show();
                } else {
                    // The route is dumped before and after compaction. compact changes the route
                    // before it is put into the result.
                    newRouteEx.dump();
                    newRouteEx.compact();
                    newRouteEx.dump();

                    resultData.putExtra("route", newRouteEx);

                    // Without a last known location, the result starts at leg 0 in the map mode
                    // the route requires. Otherwise it opens in the inside map mode.
                    if(LocationUtils.getLastLocation(getActivity(),true) == null) {
                        resultData.putExtra("routeLegIndex", 0);
                        resultData.putExtra("mapMode", newRouteEx.getRequiredMapMode());
                    } else {
                        resultData.putExtra("mapMode", MixedMapFragment.MAP_MODE_INSIDE);
                    }

                    // The first leg's venue, when present, selects the map. Its ID is stored in
                    // the app helper and also returned as "map_id".
                    RouteLeg routeLeg = newRouteEx.getLegList().get(0);
                    Venue venue = routeLeg.getVenue();
                    if(venue != null) {
                        int mapId = venue.getMapID();
                        App.helper().setSelectedMapId(mapId);
                        resultData.putExtra("map_id", mapId);
                    }

                    // The result must be set before finish, or the caller receives no route.
                    Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, resultData);
                    getActivity().finish();
                }
            }
        });

        txtEditRouteStart = rootView.findViewById(R.id.txtEditRouteStart);
        String startPlaceMapId = null;
        if(startPlace != null) {
            startPlaceMapId = startPlace.getMapID();
        }
        // A staff start shows the staff profile name. Otherwise the label is looked up in the
        // first leg's campus by the start place's map ID, or by coordinate when there is no place.
        String startPlaceName = (startStaff == null) ? getLocationNameByVenue(paramRouteEx.getLegList().get(0).getCampusId(), startPlaceMapId, startLocation) : startStaff.getConcatenatedProfileName();
        txtEditRouteStart.setText(startPlaceName);
        txtEditRouteStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search activity class comes from the factory. The start search groups
                // categories and is asked to pass the selection back.
                Intent searchActivity = new Intent(getActivity(), (Class<?>) App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                searchActivity.putExtra("groupCategories", true);

                // Distance display and ordering are requested only when a last known location
                // exists.
                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    searchActivity.putExtra("showDistance", true);
                    searchActivity.putExtra("orderByDistance", true);
                    searchActivity.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
                }

                // Staff appear in the search when the config flag is true, which is also its
                // default. onActivityResult accepts Staff for this request.
                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
                    searchActivity.putExtra("includeStaffGroup", true);
                }

                searchActivity.putExtra("passBack", true);
                startActivityForResult(searchActivity, REQUEST_SELECT_PLACE_START);
            }
        });

        txtEditRouteWayPoint = rootView.findViewById(R.id.txtEditRouteWayPoint);
        txtEditRouteWayPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waypoint search sends only "passBack". onActivityResult keeps only a Place
                // for this request, so staff are never used as stops.
                Intent searchActivity = new Intent(getActivity(), (Class<?>) App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                searchActivity.putExtra("passBack", true);
                startActivityForResult(searchActivity, REQUEST_SELECT_PLACE_WAYPOINT);
            }
        });

        txtEditRouteDestination = rootView.findViewById(R.id.txtEditRouteDestination);
        String destinationPlaceMapId = null;
        if(destinationPlace != null) {
            destinationPlaceMapId = destinationPlace.getMapID();
        }
        // Mirrors the start label, but uses the last leg's campus ID and the destination fields.
        String destinationPlaceName = destinationStaff == null ? getLocationNameByVenue(paramRouteEx.getLegList().get(paramRouteEx.getLegList().size() - 1).getCampusId(), destinationPlaceMapId, destinationLocation) : destinationStaff.getConcatenatedProfileName();
        txtEditRouteDestination.setText(destinationPlaceName);
        txtEditRouteDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchActivity = new Intent(getActivity(), (Class<?>) App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                searchActivity.putExtra("groupCategories", true);

                if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                    searchActivity.putExtra("showDistance", true);
                    searchActivity.putExtra("orderByDistance", true);
                    searchActivity.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
                }

                if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
                    searchActivity.putExtra("includeStaffGroup", true);
                }

                searchActivity.putExtra("passBack", true);
                startActivityForResult(searchActivity, REQUEST_SELECT_PLACE_DESTINATION);
            }
        });

        ImageButton btnEditRouteAddStop = rootView.findViewById(R.id.btnEditRouteAddStop);
        ImageButton btnEditRouteRemoveWayPoint = rootView.findViewById(R.id.btnEditRouteRemoveWayPoint);
        ImageButton btnEditRouteReverse = rootView.findViewById(R.id.btnEditRouteReverse);

        // Showing the waypoint row hides add-stop and reverse, so the route cannot be reversed
        // while a stop is displayed.
        btnEditRouteAddStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEditRouteAddStop.setVisibility(View.GONE);
                btnEditRouteReverse.setVisibility(View.GONE);
                txtEditRouteWayPoint.setVisibility(View.VISIBLE);
                btnEditRouteRemoveWayPoint.setVisibility(View.VISIBLE);
            }
        });

        // Restores the two-endpoint layout by hiding the waypoint row and showing add-stop and
        // reverse again.
        btnEditRouteRemoveWayPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtEditRouteWayPoint.setVisibility(View.GONE);
                btnEditRouteRemoveWayPoint.setVisibility(View.GONE);
                btnEditRouteAddStop.setVisibility(View.VISIBLE);
                btnEditRouteReverse.setVisibility(View.VISIBLE);
            }
        });

        btnEditRouteReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverse swaps coordinates, places, staff and labels, so a staff endpoint moves
                // with its label.
                LocationCoordinate locationCoordinate = startLocation;
                startLocation = destinationLocation;
                destinationLocation = locationCoordinate;

                Place place = startPlace;
                startPlace = destinationPlace;
                destinationPlace = place;

                Staff staff = startStaff;
                startStaff = destinationStaff;
                destinationStaff = staff;

                // The labels are swapped as text rather than recomputed, so reversing needs no
                // database lookup.
                String destinationString = txtEditRouteStart.getText().toString();
                txtEditRouteStart.setText(txtEditRouteDestination.getText());
                txtEditRouteDestination.setText(destinationString);
            }
        });

        // The add-stop button is disabled, so taps on it do not reach its listener.
        btnEditRouteAddStop.setEnabled(false);

        Button btnEditRouteModeDrive= rootView.findViewById(R.id.btnEditRouteModeDrive);
        Button btnEditRouteModeWalk = rootView.findViewById(R.id.btnEditRouteModeWalk);
        Button btnEditRouteModeTransit = rootView.findViewById(R.id.btnEditRouteModeTransit);

        // Highlights the button for the current mode. Any value other than "walking" or "driving"
        // highlights transit, and the other two keep their layout drawables.
        if(transportationMode.equals("walking")) {
            btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk_active,0, 0);
            btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
        } else if(transportationMode.equals("driving")) {
            btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car_active,0, 0);
            btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
        } else {
            btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit_active,0, 0);
            btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
        }

        // Each mode listener resets the other two buttons to the inactive icon and colour, marks
        // its own button active, and records the mode string that Go reads.
        btnEditRouteModeDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk,0, 0);
                btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit,0, 0);
                btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car_active,0, 0);
                btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));
                transportationMode = "driving";
            }
        });

        btnEditRouteModeWalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk_active,0, 0);
                btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));

                btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit,0, 0);
                btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car,0, 0);
                btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                transportationMode = "walking";
            }
        });

        btnEditRouteModeTransit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEditRouteModeWalk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_walk,0, 0);
                btnEditRouteModeWalk.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                btnEditRouteModeTransit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_transit_active,0, 0);
                btnEditRouteModeTransit.setTextColor(getResources().getColor(R.color.transportation_mode_icon_active));

                btnEditRouteModeDrive.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_directions_car,0, 0);
                btnEditRouteModeDrive.setTextColor(getResources().getColor(R.color.map_edit_route_transportation_mode_text));

                transportationMode = "transit";
            }
        });
    }

    /**
     * Adds a staff member's location as the route start (isStartDestination true) or destination
     * (false). The staff locations are loaded from the staff database using the staff's JSON
     * config. If the primary location's place has a map ID, that place is looked up in the
     * selected venue. Otherwise the raw geo coordinate is used, taken from the primary place or,
     * when there is no primary location, from the first location. If the database helper is null,
     * nothing is added for that side.
     */
    private void addStaffStartDestinationPlace(Staff staff, RouteBuilder builder, boolean isStartDestination) {
        DbHelper db = App.factory().buildDbHelper(App.get(), StaffDao.DATABASE);

        if (db != null) {
            // The venue ID comes from the currently selected venue, not from the route legs.
            Integer venueId = App.helper().getSelectedVenue().getID();

            StaffDao dao = new StaffDao(db);
            Config config = JsonUtils.jsonToObject(new TypeToken<Config>() {}, staff.getConfig());
            // Locations are replaced on the staff object before they are read, so primary location
            // and getLocations reflect the database.
            staff.setLocations(dao.getStaffLocations(config));

            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            Place staffPlace = null;
            String placeMapID = null;

            if(staff.getPrimaryLocation() != null) {
                staffPlace = staff.getPrimaryLocation().getPlace();
                placeMapID = staff.getPrimaryLocation().getPlace().getMapID();
            } else {
                // With no primary location, the first listed location is used and placeMapID stays
                // null, so the coordinate branch below is taken. In that case the staff member
                // must have at least one location.
                staffPlace = staff.getLocations().get(0).getPlace();
            }

            // A non-empty map ID means the place is looked up in this venue's map data, so the
            // builder gets a place rather than a bare coordinate.
            if(!TextUtils.isEmpty(placeMapID)) {
                Place place = mapDao.getPlaceInVenueByMapId(venueId, placeMapID) ;

                if(isStartDestination) {
                    builder.addStart(place);
                } else {
                    builder.addDestination(place);
                }
            } else {
                if(isStartDestination) {
                    builder.addStart(staffPlace.getGeoLocation());
                } else {
                    builder.addDestination(staffPlace.getGeoLocation());
                }
            }
        }
    }

    /**
     * Returns a display name for an endpoint. The place is looked up by map ID when one is given,
     * otherwise by coordinate. The place name is used only if the found place's geo location
     * equals the given coordinate, otherwise the "current location" string is shown. For example,
     * a start coordinate that matches no stored place gets that label. Callers pass a leg's campus
     * ID as venueId.
     */
    private String getLocationNameByVenue(int venueId, @Nullable String placeMapId, LocationCoordinate location) {
        Place place = null;
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

        if(!TextUtils.isEmpty(placeMapId)) {
            place = mapDao.getPlaceInVenueByMapId(venueId, placeMapId);
        } else {
            place = mapDao.getPlaceInVenueAtLocation(venueId, location);
        }

        // The equality check also rejects a place found by map ID whose coordinate differs from
        // the leg's coordinate.
        return (place != null && place.getGeoLocation().equalTo(location)) ?  place.getName() : getString(R.string.current_location);
    }

    /**
     * Reads the staff endpoints and the route from the arguments. The start is taken from leg 0
     * and the destination from the last leg, so for a three-leg route that means legs 0 and 2.
     * Each one also gets a map place when the leg has a non-empty map ID. The route extra must be
     * present, since its legs are read directly.
     */
    private void initParams(Bundle extras) {
        if(extras != null) {
            startStaff = (Staff) extras.getSerializable("startStaff");
            destinationStaff = (Staff) extras.getSerializable("destinationStaff");

            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

            paramRouteEx = (RouteEx)extras.getSerializable("route");
            // The raw coordinates are kept even when a place is resolved. Go falls back to them
            // only if no staff or place is set.
            startLocation = paramRouteEx.getLegList().get(0).getStart();

            if(!TextUtils.isEmpty(paramRouteEx.getLegList().get(0).getStartMapId())) {
                startPlace = mapDao.getPlaceInVenueByMapId(paramRouteEx.getLegList().get(0).getCampusId(), paramRouteEx.getLegList().get(0).getStartMapId());
            }

            destinationLocation = paramRouteEx.getLegList().get(paramRouteEx.getLegList().size() - 1).getDestination();

            if(!TextUtils.isEmpty(paramRouteEx.getLegList().get(paramRouteEx.getLegList().size() - 1).getDestinationMapId())) {
                destinationPlace = mapDao.getPlaceInVenueByMapId(paramRouteEx.getLegList().get(paramRouteEx.getLegList().size() - 1).getCampusId(), paramRouteEx.getLegList().get(paramRouteEx.getLegList().size() - 1).getDestinationMapId());
            }

            /* set transportation mode*/
            boolean modalityFound = false;

            // The first outdoor leg supplies the mode. Later outdoor legs are not considered.
            for (RouteLeg leg : paramRouteEx.getLegList()) {
                // isOutdoor marks the legs whose modality type describes the travel mode.
                if (leg.isOutdoor()) {
                    modalityFound = true;
                    transportationMode = leg.getModalityType();
                    break;
                }
            }

            // When no leg is outdoor, the default depends on whether a last known location exists:
            // "walking" if it does, "driving" if not.
            if (!modalityFound) {
                // default mode
                if(LocationUtils.getLastLocation(getActivity(), true) != null) {
                    transportationMode = "walking";
                } else {
                    transportationMode = "driving";
                }
            }
        } else {
            // With no arguments, the hosting activity is finished.
            Log.e(TAG, "Cant initialize with missing arguments");
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && data != null ) {
            Bundle extras = data.getExtras();

            if(extras != null) {
                // The "selectedPlace" extra may hold a Place or a Staff, because the start and
                // destination searches can include the staff group.
                Serializable placeSerializable = data.getSerializableExtra("selectedPlace");

                switch (requestCode) {
                    case REQUEST_SELECT_PLACE_START:
                        // Choosing a place clears any staff for that endpoint, and the reverse is
                        // also true, so Go's precedence order sees only the new choice.
                        if(placeSerializable instanceof Place) {
                            startPlace = (Place) placeSerializable;
                            startStaff = null;
                            txtEditRouteStart.setText(startPlace.getName());
                        } else if(placeSerializable instanceof Staff) {
                            startStaff = (Staff) placeSerializable;
                            startPlace = null;
                            txtEditRouteStart.setText(startStaff.getConcatenatedProfileName());
                        }

                        // The coordinate is cleared for any OK result on this request, whatever
                        // type came back. Go then relies on the place or staff, and the parking
                        // waypoint is no longer added.
                        startLocation = null;

                        break;
                    case REQUEST_SELECT_PLACE_WAYPOINT:
                        // Only Place results are used for the stop. Other types leave
                        // waypointPlace and its label unchanged.
                        if(placeSerializable instanceof Place) {
                            waypointPlace = (Place) placeSerializable;
                            txtEditRouteWayPoint.setText(waypointPlace.getName());
                        }
                        break;
                    case REQUEST_SELECT_PLACE_DESTINATION:
                        if(placeSerializable instanceof Place) {
                            destinationPlace = (Place) placeSerializable;
                            destinationStaff = null;
                            txtEditRouteDestination.setText(destinationPlace.getName());
                        } else if(placeSerializable instanceof Staff) {
                            destinationStaff = (Staff) placeSerializable;
                            destinationPlace = null;
                            txtEditRouteDestination.setText(destinationStaff.getConcatenatedProfileName());
                        }

                        // Like the start case, the destination coordinate is dropped so that the
                        // newly chosen place or staff drives Go.
                        destinationLocation = null;

                        break;
                    default:
                        break;
                }
            }
        }
    }
}
