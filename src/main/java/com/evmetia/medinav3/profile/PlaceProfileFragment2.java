/*
 * Shows the profile of one map place and lets the user route to it. initParams reads the
 * serialized Place from the arguments and derives the title, subtitle, address, coordinates and a
 * parking choice. initHandlers binds the views, and initViews detaches the section layouts and
 * re-adds them, either in the order of the UI config rows or in a fixed default order. onResume
 * replays the map-ready callbacks so the place is pinned on the inside or outside map, and it
 * syncs the favorites toggle. The directions button builds a route from the user's best known
 * location, passing through parking or a saved car location when needed; the routeStarted flag
 * blocks repeat taps until a failure or the next onResume.
 */
package com.evmetia.medinav3.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.Favorite;
import com.evmetia.medinav3.favorites.FavoritesManager;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.main.MainWebViewFragment;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.ui.config.UiConfigProfileRow;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.PlaceUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.medinav3.utils.SnackBarUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.enums.MarkerOrientationType;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.Waypoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own map-ready listener, view click listener (favorites toggle and drag icon) and
 * snackbar action listener. title, subtitle, address, coordinates and getMapFragment are
 * inherited, and the profile flow fills them through the overridden init methods.
 */
public class PlaceProfileFragment2 extends BaseProfileFragment2 implements MixedMapFragment.MapReadyListener,
        View.OnClickListener, SnackBarUtils.OnSnackBarActionListener {
    public static final String TAG = "PlaceProfileFragment2";

    /**
     * Both values are read once, when the fragment object is constructed, from the app's current
     * selection; changing the selected map or venue later does not update them.
     */
    protected MapDao dao = new MapDao(App.helper().getSelectedMapId());
    protected int venueId = App.helper().getSelectedVenue().getID();

    /**
     * Set from the arguments in initParams; when the arguments hold no Place, the host activity is
     * finished.
     */
    protected Place place;

    // General
    protected LinearLayout layoutProfileContainer;
    protected LinearLayout layoutProfileHeader;
    protected LinearLayout layoutProfileImage;
    protected LinearLayout layoutProfileDescription;
    protected LinearLayout layoutProfileOptions;
    protected LinearLayout layoutProfileRecommendedParking;

    // Header
    protected TextView txtPlaceProfileTitle;
    protected TextView txtPlaceProfileSubtitle;
    protected TextView txtPlaceProfileAddress;
    protected Button btnPlaceProfileDirections;

    // Description
    protected TextView txtPlaceProfileDescription;

    // Image
    protected ImageView imgPlaceProfileCover;

    // Book
    protected Button btnPlaceProfileAppointment;

    // Recommended Parking
    protected TextView txtPlaceProfileRecommendedParking;
    protected View btnPlaceProfileParkingGarage;
    protected TextView txtPlaceProfileParkingGarage;
    protected View btnPlaceProfileParkingOther;
    protected TextView txtPlaceProfileParkingOther;

    // Options
    protected LinearLayout layoutPlaceProfilePhone;
    protected View separatorPlaceProfilePhone;
    protected TextView txtPlaceProfilePhone;

    protected LinearLayout layoutPlaceProfileWebsite;
    protected View separatorPlaceProfileWebsite;
    protected TextView txtPlaceProfileWebsite;

    protected LinearLayout layoutPlaceProfileAddToFavorites;
    protected View separatorPlaceProfileAddToFavorites;
    protected TextView txtPlaceProfileAddToFavorites;
    protected ToggleButton togglePlaceProfileAddToFavorites;

    protected LinearLayout layoutPlaceProfileShareLocation;
    protected View separatorPlaceProfileShareLocation;
    protected TextView txtPlaceProfileShareLocation;

    /**
     * Copied from the place's config fields in initParams; an empty value keeps the matching
     * section or option out of the profile.
     */
    protected String imageUrl;
    protected String description;
    protected String phoneNumber;
    protected String urlTitle;
    protected String url;

    private FavoritesManager favoritesManager;

    /**
     * Pushpin on the inside map, kept so that the map-ready callbacks replayed from every onResume
     * add it only once.
     */
    private Marker marker = null;
    /**
     * Parking used as a route waypoint when the user starts outside. It is the place itself for a
     * garage, the recommended parking for an inside place and null for an outside place, and
     * onActivityResult replaces it with the user's choice.
     */
    protected Place parking = null;
    /**
     * Blocks the directions button from starting a second route while one is being built or shown.
     */
    private boolean routeStarted = false;

    /**
     * True when the place's location type is the car garage type; a garage gets no parking section
     * and is routed to by coordinates.
     */
    protected boolean isParking = false;
    protected boolean venueHasParkingLocations = false;

    protected boolean isStaff;
    protected int staffId;
    protected int id;
    protected String mapId;
    protected boolean isInside;

    protected boolean isStartedFromDeepLink = false;

    protected Staff staff;

    protected ToggleButton imgPlaceProfileDragIcon;

    private View rootView;
    private Snackbar snackbar;

    /**
     * Request code shared by both parking buttons, so a result from either activity is handled by
     * the same branch of onActivityResult.
     */
    private int REQUEST_SELECT_PARKING = 10031;

    @Override
    int getLayoutId() {
        return R.layout.fragment_place_profile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept for the favorites snackbars built in onClick.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * Fills the profile fields from the arguments; it runs before the views are built, because the
     * header, options and parking sections read what it sets.
     */
    @Override
    protected void initParams(Bundle bundle) {
        // Without arguments nothing is set and place stays null.
        if (null == bundle) {
            return;
        }

        this.place = (Place) bundle.getSerializable("place");

        // finish() only ends the host activity, so the return matters: the rest of this method
        // dereferences place.
        if (place == null) {
            Log.e(TAG, "Place is null. finishing");
            getActivity().finish();
            return;
        }

        // A place without a name falls back to its map ID as the title, so the header always has a
        // title when the map ID is set.
        if(!TextUtils.isEmpty(place.getName())){
            // When the place search has a name
            this.title = this.place.getName();
        }else {
            // When the place search has no name
            this.title = this.place.getMapID();
        }


        this.subtitle = getPlaceSubtitle(this.place);
        this.address = PlaceUtils.getPlaceAddress(dao, this.place);

        // The indoor location takes priority over the geographic one; with neither, the place
        // cannot be shown on a map or routed to, so the activity is finished.
        if (null != this.place.getLocation()) {
            this.coordinates = this.place.getLocation();
        } else if (null != this.place.getGeoLocation()) {
            this.coordinates = this.place.getGeoLocation();
        } else {
            Log.e(TAG, "Place does not have valid location. finishing");
            getActivity().finish();
            return;
        }

        this.id = this.place.getId();
        this.mapId = this.place.getMapID();
        this.isStaff = false;
        // The inside flag is copied onto the coordinates because onResume, lookAtPlace,
        // isUserNearPlace and the route's saved-car check all test coordinates.isInside().
        this.coordinates.setInside(this.place.isInside());

        this.isParking = this.place.getLocationType().intValue() == PlaceLocationType.CarGarage.getId();

        // Any garage in the selected venue is enough to offer the recommended parking section; a
        // null or empty list keeps that section out.
        List<Place> parkingPlaces = dao.getPlacesInVenueByLocationType(App.helper().getSelectedVenue().getID(), Collections.singletonList(PlaceLocationType.CarGarage));
        venueHasParkingLocations = parkingPlaces != null && !parkingPlaces.isEmpty();

        // No parking is recommended if:
        // the location (place) is a parking spot itself, or
        // the place is outside
        if(!this.isParking){
            // An outside place that is not a garage keeps parking null, so no parking waypoint is
            // added for it.
            if(this.place.isInside()){
                this.parking = getRecommendedParking(this.place);
            }
        }else{
            // A parking place is its own parking
            this.parking = this.place;
        }

        imageUrl = this.place.getImageUrl();
        description = this.place.getConfigDescription();
        urlTitle = this.place.getConfigUrlTitle();
        url = this.place.getConfigURL();
        phoneNumber = this.place.getConfigPhoneNumber();
    }

    /**
     * Runs after the views exist, so the toggle and label set below are already bound by
     * initHandlers.
     */
    @Override
    public void onResume() {
        super.onResume();

        // We have to set back the flag or else subsequent route starts will not work
        routeStarted = false;

        // The maps may already be loaded when the fragment resumes, so the ready callbacks are
        // called directly. The inside map is used only for inside coordinates whose map is ready;
        // otherwise the outside map is used if it is ready.
        if (null != coordinates && coordinates.isInside() && getMapFragment().insideIsMapReady()) {
            onInsideMapReady(getMapFragment());
        } else if (getMapFragment().outsideMapIsReady()) {
            onOutsideMapReady(getMapFragment());
        }

        favoritesManager = FavoritesManager.getInstance();

        // Built from the same fields as in onClick, so the existence check here and the add or
        // remove there refer to the same entry. The toggle and label are re-synced on every
        // resume.
        Favorite favorite = new Favorite(venueId, id, mapId, title, address, isInside, isStaff);

        if(favoritesManager.doesExists(favorite)){
            txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.saved_to_favorites));
            togglePlaceProfileAddToFavorites.setChecked(true);
        }else{
            txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.add_to_favorites));
            togglePlaceProfileAddToFavorites.setChecked(false);
        }
    }

    /**
     * Looks the venue up through the dao of the selected map. Returns null when the venue is not
     * found, and initHeaderViews then makes the subtitle invisible.
     */
    protected String getPlaceSubtitle(Place place){
        // The subtitle is the name of the place's venue
        Venue placeVenue = dao.getVenue(place.getVenueID());
        if(placeVenue != null){
            return placeVenue.getName();
        }else {
            return null;
        }
    }

    /**
     * Only looks the views up. The drag icon's listener is set here, while the directions,
     * parking, website and favorites listeners are set later, when their sections are built.
     */
    @Override
    protected void initHandlers(View rootView) {
        // General

        layoutProfileContainer = rootView.findViewById(R.id.layoutPlaceProfileContainer);
        layoutProfileHeader = rootView.findViewById(R.id.layoutPlaceProfileHeader);
        layoutProfileImage = rootView.findViewById(R.id.layoutPlaceProfileImage);
        layoutProfileDescription = rootView.findViewById(R.id.layoutPlaceProfileDescription);
        layoutProfileOptions = rootView.findViewById(R.id.layoutPlaceProfileOptions);
        layoutProfileRecommendedParking = rootView.findViewById(R.id.layoutPlaceProfileRecommendedParking);

        // Header
        txtPlaceProfileTitle = rootView.findViewById(R.id.txtPlaceProfileTitle);
        txtPlaceProfileSubtitle = rootView.findViewById(R.id.txtPlaceProfileSubtitle);
        txtPlaceProfileAddress = rootView.findViewById(R.id.txtPlaceProfileAddress);
        btnPlaceProfileDirections = rootView.findViewById(R.id.btnPlaceProfileDirections);

        // Description
        txtPlaceProfileDescription = rootView.findViewById(R.id.txtPlaceProfileDescription);

        // Recommended Parking
        txtPlaceProfileRecommendedParking = rootView.findViewById(R.id.txtPlaceProfileRecommendedParking);
        btnPlaceProfileParkingGarage = rootView.findViewById(R.id.btnPlaceProfileParkingGarage);
        txtPlaceProfileParkingGarage = rootView.findViewById(R.id.txtPlaceProfileParkingGarage);
        btnPlaceProfileParkingOther = rootView.findViewById(R.id.btnPlaceProfileParkingOther);
        txtPlaceProfileParkingOther = rootView.findViewById(R.id.txtPlaceProfileParkingOther);

        // Image
        imgPlaceProfileCover = rootView.findViewById(R.id.imgPlaceProfileCover);

        imgPlaceProfileDragIcon = rootView.findViewById(R.id.imgPlaceProfileDragIcon);
        // Clicks on the drag icon are routed to onClick(View), which resizes the sliding panel.
        imgPlaceProfileDragIcon.setOnClickListener(this);


        // Options
        layoutPlaceProfilePhone = rootView.findViewById(R.id.layoutPlaceProfilePhone);
        separatorPlaceProfilePhone = rootView.findViewById(R.id.viewPlaceProfilePhone);

        layoutPlaceProfileWebsite = rootView.findViewById(R.id.layoutPlaceProfileWebsite);
        separatorPlaceProfileWebsite = rootView.findViewById(R.id.viewPlaceProfileWebsite);

        layoutPlaceProfileAddToFavorites = rootView.findViewById(R.id.layoutPlaceProfileAddToFavorites);
        separatorPlaceProfileAddToFavorites = rootView.findViewById(R.id.viewPlaceProfileAddToFavorites);

        layoutPlaceProfileShareLocation = rootView.findViewById(R.id.layoutPlaceProfileShareLocation);
        separatorPlaceProfileShareLocation = rootView.findViewById(R.id.viewPlaceProfileShareLocation);

        txtPlaceProfilePhone = rootView.findViewById(R.id.txtPlaceProfilePhone);
        txtPlaceProfileWebsite = rootView.findViewById(R.id.txtPlaceProfileWebsite);
        txtPlaceProfileAddToFavorites = rootView.findViewById(R.id.txtPlaceProfileAddToFavorites);
        txtPlaceProfileShareLocation = rootView.findViewById(R.id.txtPlaceProfileShareLocation);
        togglePlaceProfileAddToFavorites = rootView.findViewById(R.id.togglePlaceProfileAddToFavorites);

    }

    /**
     * A view can have only one parent, and addView on a section that is still attached throws
     * IllegalStateException. Detaching every section first lets them be re-added in any order, and
     * initViews can run again without adding a section twice.
     */
    @Override
    void initViews() {
        // We detach all the views so that we can add them in the order specified by the config file

        if (layoutProfileHeader != null && layoutProfileHeader.getParent() != null) {
            ((ViewGroup) layoutProfileHeader.getParent()).removeView(layoutProfileHeader);
        }

        if (layoutProfileImage != null && layoutProfileImage.getParent() != null) {
            ((ViewGroup) layoutProfileImage.getParent()).removeView(layoutProfileImage);
        }

        if (layoutProfileDescription != null && layoutProfileDescription.getParent() != null) {
            ((ViewGroup) layoutProfileDescription.getParent()).removeView(layoutProfileDescription);
        }

        if (layoutProfileOptions != null && layoutProfileOptions.getParent() != null) {
            ((ViewGroup) layoutProfileOptions.getParent()).removeView(layoutProfileOptions);
        }

        if (layoutProfileRecommendedParking != null && layoutProfileRecommendedParking.getParent() != null) {
            ((ViewGroup) layoutProfileRecommendedParking.getParent()).removeView(layoutProfileRecommendedParking);
        }

        // Config order is used only when the UI config exposes a non-empty row list. Otherwise the
        // fixed order is header, description, image, options, then parking, each after its own
        // condition.
        if(App.ui() != null && App.ui().getProfile() != null && App.ui().getProfile().getRows() != null && !App.ui().getProfile().getRows().isEmpty()){
            initProfileViewsFromConfig();
        }else{

            //Default order when there are no config rows
            initHeaderViews(null, layoutProfileHeader);
            layoutProfileContainer.addView(layoutProfileHeader);

            if(!TextUtils.isEmpty(this.description)){
                initDescriptionViews(null, layoutProfileDescription);
                layoutProfileContainer.addView(layoutProfileDescription);
            }

            if(!TextUtils.isEmpty(imageUrl)){
                initCoverImageViews(null, layoutProfileImage);
                layoutProfileContainer.addView(layoutProfileImage);
            }

            // Options are displayed only if at least one of them is enabled
            if(areProfileOptionsEnabled()){
                // With a null row, initOptionsViews returns at once, so the option rows keep the
                // visibility and text the layout inflated.
                initOptionsViews(null, layoutProfileOptions);
                layoutProfileContainer.addView(layoutProfileOptions);
            }

            // Parking section is displayed when there is no indoor location, the venue has parking and the place is not a parking itself
            if(LocationUtils.getLastLocation(getActivity(), true) == null && venueHasParkingLocations &&  !isParking){
                initRecommendedParkingViews(null, layoutProfileRecommendedParking);
                layoutProfileContainer.addView(layoutProfileRecommendedParking);
            }
        }
    }

    /**
     * Adds one section for a config row, matched by its name; a name that matches no case adds
     * nothing. Options appear when any option flag is on or the place has a url or phone number,
     * whereas the default path counts only the flags.
     */
    protected void handleLayoutReorder(UiConfigProfileRow profileRow){
        switch (profileRow.getName()){
            case "header":
                initHeaderViews(profileRow, layoutProfileHeader);
                layoutProfileContainer.addView(layoutProfileHeader);
                break;

            case "options":
                if(areProfileOptionsEnabled() || areConfigOptionsEnabled()){
                    initOptionsViews(profileRow, layoutProfileOptions);
                    layoutProfileContainer.addView(layoutProfileOptions);
                }
                break;

            case "image":
                if(!TextUtils.isEmpty(imageUrl)) {
                    initCoverImageViews(profileRow, layoutProfileImage);
                    layoutProfileContainer.addView(layoutProfileImage);
                }
                break;

            case "description":
                if(!TextUtils.isEmpty(description)) {
                    initDescriptionViews(profileRow, layoutProfileDescription);
                    layoutProfileContainer.addView(layoutProfileDescription);
                }
                break;

            case "recommendedParking":
                // Same test as the default path: no indoor last location, a venue with garages,
                // and a place that is not itself a garage.
                if(LocationUtils.getLastLocation(getActivity(), true) == null && venueHasParkingLocations && !isParking) {
                    initRecommendedParkingViews(profileRow, layoutProfileRecommendedParking);
                    layoutProfileContainer.addView(layoutProfileRecommendedParking);
                }
                break;
        }
    }

    /**
     * Places rows by their order value. Example: rows with orders 2, 0, 1 are added as 0, 1, 2.
     * The loop only asks for keys 0 to size-1, so with orders 0, 1 and 3 the row with order 3 is
     * never added; when two rows share an order, the later one replaces the earlier in the
     * SparseArray.
     */
    protected void initProfileViewsFromConfig(){

        // Build profile views according the config rows order

        List<UiConfigProfileRow> profileRows = App.ui().getProfile().getRows();
        SparseArray<UiConfigProfileRow> profileOrder = new SparseArray<UiConfigProfileRow>();
        for (UiConfigProfileRow profileRow:
                profileRows) {
            profileOrder.append(profileRow.getOrder(), profileRow);
        }

        for (int i = 0; i < profileRows.size(); i++) {
            UiConfigProfileRow profileRow = profileOrder.get(i);

            // A gap in the order values leaves a null slot, which adds nothing.
            if(profileRow == null){
                continue;
            }

            // Rows marked not visible keep their section out of the container.
            if(!profileRow.getVisible()){
                continue;
            }

            handleLayoutReorder(profileRow);
        }
    }

    /**
     * Fills the parking section from the parking field and wires its two buttons; the config row,
     * when given, supplies colors.
     */
    private void initRecommendedParkingViews(UiConfigProfileRow profileRow, View recommendedParkingLayout){

        // The label reads "selected" whenever the user has a default parking, because
        // getRecommendedParking returns that default before anything else.
        if(App.helper().getDefaultParkingPlace() != null){
            txtPlaceProfileRecommendedParking.setText(getString(R.string.selected_parking));
        }else {
            txtPlaceProfileRecommendedParking.setText(getString(R.string.recommended_parking));
        }

        // With no parking, the whole section is hidden, even though its caller has already added
        // it to the container.
        if(this.parking == null){
            recommendedParkingLayout.setVisibility(View.GONE);
        }else {
            txtPlaceProfileParkingGarage.setText(parking.getName());
            btnPlaceProfileParkingGarage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the parking's own profile; its result arrives in onActivityResult
                    // under the same request code.
                    Intent parkingIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLACE_PROFILE_ACTIVITY));
                    parkingIntent.putExtra("place", parking);
                    startActivityForResult(parkingIntent, REQUEST_SELECT_PARKING);
                }
            });
            btnPlaceProfileParkingOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The planner gets the current parking and passBack set to true; a
                    // "selectedPlace" extra in its result replaces the parking in
                    // onActivityResult.
                    Intent parkingPlannerIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
                    parkingPlannerIntent.putExtra("selectedPlace", parking);
                    parkingPlannerIntent.putExtra("passBack", true);
                    startActivityForResult(parkingPlannerIntent, REQUEST_SELECT_PARKING);
                }
            });

            // Config colors go through Color.parseColor, which throws IllegalArgumentException for
            // a string it cannot parse; an empty string leaves the layout's color.
            if(profileRow != null) {
                if(!TextUtils.isEmpty(profileRow.getBgColor())){
                    recommendedParkingLayout.setBackgroundColor(Color.parseColor(profileRow.getBgColor()));
                }

                if(!TextUtils.isEmpty(profileRow.getTopTitleFontColor())){
                    txtPlaceProfileRecommendedParking.setTextColor(Color.parseColor(profileRow.getTopTitleFontColor()));
                }

                if(!TextUtils.isEmpty(profileRow.getButtonBgColor())){
                    btnPlaceProfileParkingGarage.setBackgroundColor(Color.parseColor(profileRow.getButtonBgColor()));
                    btnPlaceProfileParkingOther.setBackgroundColor(Color.parseColor(profileRow.getButtonBgColor()));
                }

                if(!TextUtils.isEmpty(profileRow.getButtonFontColor())){
                    txtPlaceProfileParkingGarage.setTextColor(Color.parseColor(profileRow.getButtonFontColor()));
                    txtPlaceProfileParkingOther.setTextColor(Color.parseColor(profileRow.getButtonFontColor()));
                }
            }
        }
    }

    /**
     * Priority goes to the user's default parking, which is returned without a type check.
     * Otherwise the place's preferred parking map ID is looked up in the selected venue and
     * accepted only when it is a car garage. Returns null when neither applies, including when the
     * lookup finds nothing.
     */
    protected Place getRecommendedParking(Place place) {

        Place parking = null;

        // When the user has a default parking spot defined use that
        if (App.helper().getDefaultParkingPlace() != null) {
            parking = App.helper().getDefaultParkingPlace();
        } else {
            String preferredParkingMapId = place.getPreferredParkingMapId();
            if (!TextUtils.isEmpty(preferredParkingMapId)) {
                Venue selectedVenue = App.helper().getSelectedVenue();
                // A dao for the selected venue's map is built here, separate from the dao field,
                // which was made from the selected map id.
                MapDao venueDao = new MapDao(selectedVenue.getMapID());
                Place preferredParking = venueDao.getPlaceInVenueByMapId(selectedVenue.getID(), preferredParkingMapId);
                if (preferredParking != null) {
                    // A preferred parking that exists but is not a garage is logged and ignored,
                    // leaving parking null.
                    if (preferredParking.getLocationType().intValue() == PlaceLocationType.CarGarage.getId()) {
                        parking = preferredParking;
                    } else {
                        Log.e(TAG, "Preferred parking " + preferredParkingMapId +
                                " for place " + place.getMapID() + " is not a garage!");
                    }
                }
            }
        }

        return parking;
    }

    /**
     * Does nothing without a config row. When a flag is missing from config, call and website
     * default to enabled and favorites and share default to disabled. Each option row and its
     * separator are always shown or hidden together.
     */
    protected void initOptionsViews(UiConfigProfileRow profileRow, View optionsLayout) {
        if(null != profileRow){

            if(!TextUtils.isEmpty(profileRow.getBgColor())){
                optionsLayout.setBackgroundColor(Color.parseColor(profileRow.getBgColor()));
            }

            // "black" is a color name that Color.parseColor accepts, so the option texts always
            // get a parseable color when the row sets none.
            String lineColor = "black";
            if(!TextUtils.isEmpty(profileRow.getFontColor())){
                // The font color is also used for the option lines
                lineColor = profileRow.getFontColor();
            }

            // Option - Call
            if(App.config().getBoolean("CONFIG_ENABLE_OPTION_CALL", true) && !TextUtils.isEmpty(phoneNumber)) {
                // Call needs both the flag and a phone number; this method only displays the
                // number and sets no click handler on it.
                layoutPlaceProfilePhone.setVisibility(View.VISIBLE);
                separatorPlaceProfilePhone.setVisibility(View.VISIBLE);

                txtPlaceProfilePhone.setTextColor(Color.parseColor(lineColor));
                txtPlaceProfilePhone.setText(phoneNumber);
            }else {
                layoutPlaceProfilePhone.setVisibility(View.GONE);
                separatorPlaceProfilePhone.setVisibility(View.GONE);
            }

            // Option - Website
            if(App.config().getBoolean("CONFIG_ENABLE_OPTION_WEBSITE", true) && !TextUtils.isEmpty(url)) {
                layoutPlaceProfileWebsite.setVisibility(View.VISIBLE);
                separatorPlaceProfileWebsite.setVisibility(View.VISIBLE);

                // The website text shows urlTitle when it is present, and the raw url otherwise.
                txtPlaceProfileWebsite.setTextColor(Color.parseColor(lineColor));

                if(!TextUtils.isEmpty(urlTitle)){
                    txtPlaceProfileWebsite.setText(urlTitle);
                }else {
                    txtPlaceProfileWebsite.setText(url);
                }

                // Uses the overload that stacks a fragment in this activity, unlike the
                // appointment button, which starts a container activity.
                txtPlaceProfileWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The url is opened in a separate fragment
                        showWebViewFragment(url);
                    }
                });
            }else {
                layoutPlaceProfileWebsite.setVisibility(View.GONE);
                separatorPlaceProfileWebsite.setVisibility(View.GONE);
            }

            // Option - Add to favorites
            if(App.config().getBoolean("CONFIG_ENABLE_OPTION_FAVORITES", false)) {
                // Toggle clicks go to onClick(View), which adds or removes the favorite and
                // updates the label.
                layoutPlaceProfileAddToFavorites.setVisibility(View.VISIBLE);
                separatorPlaceProfileAddToFavorites.setVisibility(View.VISIBLE);

                txtPlaceProfileAddToFavorites.setTextColor(Color.parseColor(lineColor));

                togglePlaceProfileAddToFavorites.setOnClickListener(this);
            }else {
                layoutPlaceProfileAddToFavorites.setVisibility(View.GONE);
                separatorPlaceProfileAddToFavorites.setVisibility(View.GONE);
            }

            // Option - Share location
            if(App.config().getBoolean("CONFIG_ENABLE_OPTION_SHARE", false)) {
                // For share, only visibility and color are set; no click handler is attached in
                // this method.
                layoutPlaceProfileShareLocation.setVisibility(View.VISIBLE);
                separatorPlaceProfileShareLocation.setVisibility(View.VISIBLE);

                txtPlaceProfileShareLocation.setTextColor(Color.parseColor(lineColor));
            }else {
                layoutPlaceProfileShareLocation.setVisibility(View.GONE);
                separatorPlaceProfileShareLocation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stacks the web view fragment over this activity's fragment_container and puts the
     * transaction on the back stack, so Back pops it. The container is made visible before the add
     * and hidden again by the cancel listener.
     */
    private void showWebViewFragment(String url){

        SysHelper.logMethod();

        // Make container visible
        getActivity().findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
        String mWebViewClassTag = BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT;

        // Pass the url to load with web view as a param
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        // The factory builds the class registered under the web view tag; the cast requires that
        // class to be a MainWebViewFragment.
        final MainWebViewFragment fragment = (MainWebViewFragment) App.factory().build(mWebViewClassTag);
        fragment.setArguments(bundle);

        fragment.setCancelledWebViewListener(new MainWebViewFragment.CancelledWebViewListener() {
            @Override
            public void onCancelled() {
                // Make container invisible if we go back to mobile container activity
                if(getActivity() != null && !getActivity().isFinishing()){
                    getActivity().findViewById(R.id.fragment_container).setVisibility(View.GONE);
                }
            }
        });
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.add(R.id.fragment_container, fragment, mWebViewClassTag);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    /**
     * Picasso loads the image asynchronously into the cover view; both callers reach this only
     * when imageUrl is non-empty.
     */
    private void initCoverImageViews(UiConfigProfileRow profileRow, View imageLayout) {

        Picasso.get().load(imageUrl).into(imgPlaceProfileCover);

        if(null != profileRow){
            if(!TextUtils.isEmpty(profileRow.getBgColor())){
                imageLayout.setBackgroundColor(Color.parseColor(profileRow.getBgColor()));
            }
        }
    }

    private void initDescriptionViews(UiConfigProfileRow profileRow, View descriptionLayout) {
        if(!TextUtils.isEmpty(description)){
            // Html.fromHtml renders the description's markup as styled text rather than showing
            // the tags.
            txtPlaceProfileDescription.setText(Html.fromHtml(description));
        }

        if(null != profileRow){
            if(!TextUtils.isEmpty(profileRow.getBgColor())){
                descriptionLayout.setBackgroundColor(Color.parseColor(profileRow.getBgColor()));
            }

            if(!TextUtils.isEmpty(profileRow.getFontColor())){
                txtPlaceProfileDescription.setTextColor(Color.parseColor(profileRow.getFontColor()));
            }
        }
    }

    /**
     * Fills the title, subtitle and address, wires the appointment and directions buttons, then
     * applies the row's colors.
     */
    protected void initHeaderViews(UiConfigProfileRow profileRow, View headerLayout) {
        if(!TextUtils.isEmpty(title)){
            txtPlaceProfileTitle.setText(title);
        }

        if(!TextUtils.isEmpty(subtitle)) {
            txtPlaceProfileSubtitle.setText(subtitle);
        }else{
            // An empty subtitle becomes INVISIBLE and keeps its space, while an empty address
            // below becomes GONE and frees it.
            txtPlaceProfileSubtitle.setVisibility(View.INVISIBLE);
        }
        if(!TextUtils.isEmpty(address)){
            txtPlaceProfileAddress.setText(address);
        }else{
            txtPlaceProfileAddress.setVisibility(View.GONE);
        }

        // The appointment button is handled only when the field is non-null. It reuses the place's
        // config URL, the same value the website option shows, and stays invisible when that URL
        // is empty.
        if (btnPlaceProfileAppointment != null) {
            if (this.place == null) {
                btnPlaceProfileAppointment.setVisibility(View.INVISIBLE);
            } else {
                String bookApptUrl = this.place.getConfigURL();
                if (TextUtils.isEmpty(bookApptUrl)) {
                    btnPlaceProfileAppointment.setVisibility(View.INVISIBLE);
                } else {
                    btnPlaceProfileAppointment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showWebViewFragment(bookApptUrl, getString(R.string.make_an_appointment));
                        }
                    });
                }
            }
        }

        // Directions always gets the route-building listener, whether or not a config row is
        // given.
        btnPlaceProfileDirections.setOnClickListener(getMainButtonListener());


        if(null != profileRow){
            if(!TextUtils.isEmpty(profileRow.getBgColor())){
                headerLayout.setBackgroundColor(Color.parseColor(profileRow.getBgColor()));
            }

            if(!TextUtils.isEmpty(profileRow.getTopTitleFontColor())){
                txtPlaceProfileTitle.setTextColor(Color.parseColor(profileRow.getTopTitleFontColor()));
            }

            if(!TextUtils.isEmpty(profileRow.getSubTitleFontColor())){
                txtPlaceProfileSubtitle.setTextColor(Color.parseColor(profileRow.getSubTitleFontColor()));
            }

            if(!TextUtils.isEmpty(profileRow.getFontColor())){
                txtPlaceProfileAddress.setTextColor(Color.parseColor(profileRow.getFontColor()));
            }

            if(!TextUtils.isEmpty(profileRow.getButtonBgColor())){
                btnPlaceProfileDirections.setBackgroundColor(Color.parseColor(profileRow.getButtonBgColor()));
            }

            if(!TextUtils.isEmpty(profileRow.getButtonFontColor())){
                btnPlaceProfileDirections.setTextColor(Color.parseColor(profileRow.getButtonFontColor()));
            }
        }
    }

    /**
     * Opens the web view in a new container activity; the extras name the fragment class to build,
     * the toolbar title and the url.
     */
    protected void showWebViewFragment(String url, String title){

        SysHelper.logMethod();

        Intent containerIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MAIN_CONTAINER_ACTIVITY));
        // When opening a web view fragment we have to set the appropriate tags
        containerIntent.putExtra(MainContainerActivity.getFragmentClassTag(), BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        containerIntent.putExtra(MainContainerActivity.getToolbarTitleTag(), title);
        containerIntent.putExtra("url", url);
        startActivity(containerIntent);

    }

    /**
     * The listener resolves a start location, adds parking or saved-car waypoints and the
     * registration waypoint, and builds the route. On success it opens the route activity at leg
     * 0, and every failure path clears routeStarted.
     */
    protected View.OnClickListener getMainButtonListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            // Passes the route and the chosen leg to the route activity. The map id comes from the
            // leg's venue, falling back to the selected map, and it is also written back as the
            // app's selected map before the activity starts.
            private void showRoute(RouteEx route, int legIndex) {
                Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY));
                intent.putExtra("destinationStaff", staff);
                intent.putExtra("route", route);
                intent.putExtra("routeLegIndex", legIndex);
                intent.putExtra("mapMode", route.getRequiredMapMode());
                intent.putExtra("startedFromDeepLink", isStartedFromDeepLink);
                intent.putExtra("profileName", title);

                int mapId;
                Venue venue = route.getLegList().get(legIndex).getVenue();
                if (venue != null) {
                    mapId = venue.getMapID();
                } else {
                    mapId = App.helper().getSelectedMapId();
                }
                App.helper().setSelectedMapId(mapId);
                intent.putExtra("map_id", mapId);

                startActivity(intent);
            }

            @Override
            public void onClick(View v) {

                // A second tap while a route is pending only shows a "loading map" toast and
                // changes nothing.
                if(routeStarted){
                    Log.w(TAG, "Route was already started. returning");

                    Toast.makeText(App.get(), getString(R.string.loading_map), Toast.LENGTH_SHORT).show();

                    return;
                }

                routeStarted = true;

                // When the user is already close to the place, the tap ends with a message and the
                // flag is cleared, so another tap can work.
                if (isUserNearPlace()) {
                    Log.e(TAG, "User already is near destination place. Aborting route creation");

                    // Locale.ENGLISH only fixes the formatting; the text parts come from string
                    // resources.
                    String message = String.format(Locale.ENGLISH, "%s %s. %s",
                            getString(R.string.you_are_already_near),
                            title,
                            getString(R.string.please_try_another_location));

                    Toast.makeText(App.get(), message, Toast.LENGTH_LONG).show();

                    routeStarted = false;

                    return;
                }


                RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);

                // First we need to create what is the first point of the route
                LocationCoordinate start = null;
                // If any last location exists, the inside one is preferred and the default one is
                // used otherwise. Scene coordinates are converted to latitude and longitude
                // through the inside map, so the builder gets geo coordinates. Without any last
                // location, the LocationKit provider's last outside location is tried.
                if(LocationUtils.getLastLocation(getActivity()) != null) {
                    start = LocationUtils.getLastLocation(getActivity(), true);

                    if(start == null){
                        start = LocationUtils.getLastLocation(getActivity());
                    }

                    if(!start.isUsingGeoCoordinates()) {
                        start = getMapFragment().getInsideMap().convertSceneToLatLngPos(start);
                    }
                }else if(LocationKit.getLocationProvider() != null){
                    start = LocationKit.getLocationProvider().getLastOutsideLocation();
                }

                // If start is not yet set we fall back to the last location of the Android location provider
                if(start == null){
                    start = LocationUtils.getLastLocationFromAndroidProvider();

                    if(start == null){
                        // With no start at all, the tap ends, the flag is cleared and a snackbar
                        // explains why.
                        Log.e(TAG, "Start location could not be detected, aborting route creation.");
                        Snackbar.make(getView(), getString(R.string.unable_to_detect_location), Snackbar.LENGTH_SHORT).setAction("Marker Action", null).show();
                        routeStarted = false;
                        return;
                    }
                }

                builder.addStart(start);

                List<Waypoint> waypoints = new ArrayList<>();

                // An outside start goes through the parking, if one is set; an inside start gets
                // no parking waypoint.
                if(!start.isInside()){
                    // When outside, the route goes through the parking
                    if(parking != null){
                        waypoints.add(new Waypoint(parking));
                    }
                }

                // Then we add the destination

                if(!TextUtils.isEmpty(mapId) && !isParking) {
                    // With a map ID, the builder gets the venue's Place for that ID; garages and
                    // places without a map ID are routed to their coordinates instead.
                    builder.addDestination(dao.getPlaceInVenueByMapId(venueId, mapId));
                }else {
                    builder.addDestination(coordinates);
                }

                // Adds the saved car location as a waypoint when the user is inside and the destination is outside
                LocationCoordinate savedLocation = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(App.get(), ParkingUtils.SAVED_CAR_LOCATION, LocationCoordinate.class);
                // The saved car location is read from shared preferences, and when nothing is
                // saved, no waypoint is added. The parking waypoint needs an outside start and
                // this one an inside start, so at most one of the two is added.
                if(start.isInside() && !coordinates.isInside() && savedLocation != null){
                    Waypoint savedCarWaypoint = new Waypoint(savedLocation);
                    waypoints.add(savedCarWaypoint);
                }

                // The waypoint list is always passed, even when it is empty.
                builder.addWaypointList(waypoints);

                // Registration
                if (!TextUtils.isEmpty(mapId)) {
                    // The registration waypoint is resolved from the selected venue's map using
                    // the place's map ID and is added before the route is built.
                    MapDao mapDao = new MapDao(App.helper().getSelectedVenue().getMapID());
                    Place registrationPlace = mapDao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), mapId);
                    builder.addRegistrationWaypoint(requireContext(), registrationPlace);
                }


                RouteEx route = builder.build();
                // A null route or a route with no legs fails and resets the flag. Otherwise the
                // route is dumped before and after compact and shown from leg 0.
                if (null != route && null != route.getLegList() && !route.getLegList().isEmpty()) {
                    route.dump();
                    route.compact();
                    route.dump();
                    showRoute(route, 0);
                } else {
                    Log.e(TAG, "Route creation failed or doesn't have any legs." + route);
                    Snackbar.make(getView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT).setAction("Marker Action", null).show();
                    routeStarted = false;
                }

            }
        };

        return listener;
    }

    /**
     * Inside places compare the indoor position with the inside map's distance, and only when that
     * map is ready. Outside places use GeoHelper.calcDistance with the default last location. Near
     * means below 10 inside and below 30 outside, and negative distances count as not near; for
     * example, an outside distance of 29.9 is near and 30 is not.
     */
    private boolean isUserNearPlace() {
        // A route with the same start and destination point cannot be built


        boolean isUserNearPlace = false;
        LocationCoordinate userLocation;

        if (coordinates.isInside()) {
            userLocation = LocationUtils.getLastLocation(getActivity(), true);

            boolean hasIndoorLocation = userLocation != null;
            boolean insideIsMapReady = getMapFragment() != null && getMapFragment().insideIsMapReady();

            if(hasIndoorLocation && insideIsMapReady){
                double distance = getMapFragment().getInsideMap().getDistance(userLocation, coordinates);

                if(distance >= 0 && distance < 10){
                    isUserNearPlace = true;
                }
            }
        } else {
            userLocation = LocationUtils.getLastLocation(getActivity(), false);

            if(userLocation != null){
                double distance = GeoHelper.calcDistance(coordinates, userLocation);

                if(distance >= 0 && distance < 30){
                    isUserNearPlace = true;
                }
            }
        }

        return isUserNearPlace;
    }

    /**
     * Works on a copy, so the altitude of 1.0 does not change the caller's coordinates. The marker
     * uses the "pin" image, stands vertical, is drawn on top and goes on the given layer.
     */
    private Marker mapPlacePushpin(LocationCoordinate coords, int layerIndex) {
        Marker marker = null;


        // Add pushpin at destination
        LocationCoordinate coords2 = new LocationCoordinate(coords);
        coords2.setAltitude(1.0);
        marker = new Marker(coords2);
        marker.setImageName("pin");
        marker.setOrientationType(MarkerOrientationType.VERTICAL);
        marker.setDrawOnTop(true);
        getMapFragment().getInsideMap().addMarker(marker, layerIndex);

        return marker;
    }

    /**
     * Only inside places load the POIs, show the inside map and get pinned; outside places are
     * handled by onOutsideMapReady.
     */
    @Override
    public void onInsideMapReady(MixedMapFragment mixedMapFragment) {
        if (coordinates.isInside()) {
            mixedMapFragment.insideMapLoadPois();
            mixedMapFragment.insideMapShow();

            lookAtPlace(coordinates);
        }
    }

    /**
     * Geo coordinates are converted to scene coordinates through the inside map, keeping the
     * accuracy, bearing, time and provider and marking the copy as inside. A layer index of -1
     * means the position lies on no layer, and then nothing is shown or pinned.
     */
    private void lookAtPlace(LocationCoordinate coords) {
        // Show the place on the inside map and mark it with a pushpin
        if (null != coords) {

            if (coords.isUsingGeoCoordinates()) {
                LocationCoordinate coords2 = getMapFragment().getInsideMap().convertLatLngToScenePos(coords);
                coords2.setUsingGeoCoordinates(false);
                coords2.setAccuracy(coords.getAccuracy());
                coords2.setBearing(coords.getBearing());
                coords2.setTime(coords.getTime());
                coords2.setInside(true);
                coords2.setProviderName(coords.getProviderName());
                coords = coords2;
            }

            int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(coords);
            if (layerIndex != -1) {
                coords.setLayerIndex(layerIndex);

                showLocationOnMap(coords);
                // The marker field is checked so that repeated calls from onResume do not stack
                // pushpins.
                if (null == marker) {
                    marker = mapPlacePushpin(coords, layerIndex);
                }
            }
        }
    }

    /**
     * Needs an outside place with geo coordinates and a loaded outside map. It shows that map,
     * adds a pin marker, moves the camera to zoom 19 and sets the bottom padding.
     */
    @Override
    public void onOutsideMapReady(MixedMapFragment mixedMapFragment) {

        if (!coordinates.isInside() && coordinates.isUsingGeoCoordinates() && mixedMapFragment.getOutsideMap() != null) {
            mixedMapFragment.outsideMapShow();

            LatLng placeLocation = new LatLng(coordinates.getLatitude(), coordinates.getLongitude());
            mixedMapFragment.getOutsideMap().addMarker(new MarkerOptions()
                    .position(placeLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));

            mixedMapFragment.getOutsideMap().moveCamera(CameraUpdateFactory.newLatLngZoom(placeLocation, 19));

            // Bottom padding of the outside map is derived from its visible height
            Rect outsideMapRect = new Rect();
            getMapFragment().getOutsideMapFragment().getView().getLocalVisibleRect(outsideMapRect);
            // Example: a visible height of 600 pixels gives a bottom padding of 520; the top and
            // side paddings stay 0.
            getMapFragment().getOutsideMap().setPadding(0, 0, 0, outsideMapRect.height() - 80);
        }
    }

    /**
     * Only an OK result for the parking request that carries a "selectedPlace" extra changes
     * anything. The garage label and the parking field both update, so the next route uses the new
     * parking; any other result keeps the earlier parking.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PARKING) {
                if (data.getExtras() != null) {
                    Place userSelectedParking = (Place) data.getExtras().getSerializable("selectedPlace");

                    if (userSelectedParking != null) {
                        txtPlaceProfileParkingGarage.setText(userSelectedParking.getName());

                        // Have to set the parking object here else the selected parking is not passed to route builder
                        parking = userSelectedParking;
                    }
                }
            }
        }
    }

    /**
     * Handles the favorites toggle and the drag icon; clicks from any other view do nothing.
     */
    @Override
    public void onClick(View aView) {
        if(aView.getId() == R.id.togglePlaceProfileAddToFavorites){
            // Built from the same fields as in onResume, so this toggle and the state shown on
            // resume stay in step.
            Favorite favorite = new Favorite(venueId, id, mapId, title, address, isInside, isStaff);

            if(favoritesManager.doesExists(favorite)){
                favoritesManager.removeFavorite(getActivity(), favorite);
                // 1. Remove from persistent storage
                // 2. Change label
                // 3. Change toggle image
                txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.add_to_favorites));
                togglePlaceProfileAddToFavorites.setChecked(false);

                // The remove snackbar is stored in the snackbar field so that its DISMISS action
                // can close it; the add snackbar below is not stored.
                snackbar = new SnackBarUtils.Builder(getActivity())
                        .setRootView(rootView)
                        .setMessage(R.string.favorite_removed)
                        .setAction(getString(R.string.dismiss).toUpperCase())
                        .setActionTextColor(R.color.white)
                        .setDuration(Snackbar.LENGTH_INDEFINITE)
                        .setListener(this)
                        .build();

                snackbar.show();
            }else{
                // 1. Add staff id if staff
                // 2. Add to persistent storage
                // 3. Change label
                // 4. Change toggle image
                // 5. Show snack bar
                if(this.isStaff){
                    favorite.setStaffId(staffId);
                }

                favoritesManager.addFavorite(getActivity(), favorite);
                txtPlaceProfileAddToFavorites.setText(getActivity().getString(R.string.saved_to_favorites));
                togglePlaceProfileAddToFavorites.setChecked(true);

                new SnackBarUtils.Builder(getActivity())
                        .setRootView(rootView)
                        .setMessage(R.string.saved_to_favorites)
                        .setAction(R.string.see_list)
                        .setActionTextColor(R.color.white)
                        .setDuration(Snackbar.LENGTH_INDEFINITE)
                        .setListener(this)
                        .build()
                        .show();
            }
        }else if(aView.getId() == R.id.imgPlaceProfileDragIcon){
            // A ToggleButton has already flipped when its click listener runs. Checked resets the
            // sliding panel and unchecked maximizes it; each setChecked repeats the state the
            // toggle already has.
            if(imgPlaceProfileDragIcon.isChecked()){
                ((BaseProfileActivity)getActivity()).resetSlidingPanel();
                imgPlaceProfileDragIcon.setChecked(true);
            }else{
                ((BaseProfileActivity)getActivity()).maximizeSlidingPanel();
                imgPlaceProfileDragIcon.setChecked(false);
            }
        }
    }

    /**
     * Only the two literal actions do anything, and any other string is ignored. DISMISS closes
     * the stored remove snackbar, and SEE LIST opens the favorites list with a toolbar title.
     */
    @Override
    public void onClick(String action) {
        switch (action){
            case "DISMISS":
                snackbar.dismiss();
                break;

            case "SEE LIST":
                Intent searchActivityIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_FAVORITES_ACTIVITY));
                searchActivityIntent.putExtra(ContainerActivity.getToolbarTitleTag(), getString(R.string.favorites));
                startActivity(searchActivityIntent);
                break;
        }
    }

    /**
     * Reads the four flags with a default of false, so a flag missing from config counts as off
     * here, while initOptionsViews treats missing call and website flags as on.
     */
    private boolean areProfileOptionsEnabled(){
        return App.config().getBoolean("CONFIG_ENABLE_OPTION_CALL", false) ||
                App.config().getBoolean("CONFIG_ENABLE_OPTION_WEBSITE", false) ||
                App.config().getBoolean("CONFIG_ENABLE_OPTION_FAVORITES", false) ||
                App.config().getBoolean("CONFIG_ENABLE_OPTION_SHARE", false);
    }

    /**
     * Checks the place's data only: true when it has a url or a phone number, whatever the flags
     * say.
     */
    private boolean areConfigOptionsEnabled(){
        return !TextUtils.isEmpty(url) || !TextUtils.isEmpty(phoneNumber);
    }
}
