/*
 * Shared base for search list screens: it parses the arguments into param fields, turns places
 * into list items and headers, handles item clicks and computes route distances. Subclasses call
 * initParams first, fill the shared itemList, and may call calculateDistances, whose listener runs
 * on the UI thread after itemList has been sorted by distance. A click either returns the chosen
 * place or staff member to the calling activity, when passBack is set, or opens a place profile, a
 * staff profile or a second-level search.
 */
package com.evmetia.medinav3.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.MapKit;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SearchListBaseFragment extends BaseAppFragment {
    protected String paramActionBarTitle;
    protected String paramQueryKey;
    /**
     * When non-empty, non-staff places become first-level rows, and clicking one starts a new
     * search using this key.
     */
    protected String paramQueryKey2;
    protected boolean paramIncludeStaffGroup;
    protected String paramSecondLevelKey;
    /**
     * Types whose items get route distances; null or empty means no distances are computed.
     */
    protected List<PlaceLocationType> paramPlaceTypesWithDistance;
    protected List<PlaceLocationType> paramPlaceTypes;
    /**
     * When true, a click returns the selection to the calling activity instead of opening another
     * screen.
     */
    private boolean paramPassBack;

    /**
     * Filled by subclasses and sorted in place by calculateDistances before its listener runs.
     */
    protected final List<SearchListItem> itemList = new ArrayList<>();
    /**
     * Query parameter name used to restrict stored queries to the selected venue.
     */
    protected static final String DB_VENUE_ID_COLUMN = "mod_venue_id";

    protected interface OnDistanceCalculatedListener {
        void onDistanceCalculated();
    }

    /**
     * Null arguments leave every field at its default of null or false; the two type lists are
     * cast unchecked from serializable extras.
     */
    protected void initParams(Bundle args) {
        if (args == null) return;
        paramActionBarTitle = args.getString("actionBarTitle", null);
        paramQueryKey = args.getString("queryKey", null);
        paramQueryKey2 = args.getString("queryKey2", null);
        paramPlaceTypesWithDistance = (List<PlaceLocationType>) args.getSerializable("placeTypesWithDistance");
        paramPlaceTypes = (List<PlaceLocationType>) args.getSerializable("placeTypes");
        paramIncludeStaffGroup = args.getBoolean("includeStaffGroup", false);
        paramSecondLevelKey = args.getString("secondLevelKey", null);
        paramPassBack = args.getBoolean("passBack", false);
    }

    /**
     * Any known last location counts as onsite, without checking where it is.
     */
    protected boolean isUserOnsite(){
        LocationCoordinate location = LocationUtils.getLastLocation(getActivity(), true);
        return location != null;
    }

    /**
     * Keeps the order of the input; staff places are dropped unless the staff group was requested.
     */
    protected List<SearchListItem> buildPlaceItemList(List<Place> places) {
        List<SearchListItem> items = new ArrayList<>();
        for (Place place : places) {
            boolean isStaff = place instanceof StaffPlace;
            if (isStaff && !paramIncludeStaffGroup) {
                continue;
            }
            SearchListItem item = new SearchListItem();
            item.setPlace(place);
            if (isStaff) {
                item.setType(SearchListItem.ItemType.STAFF);
                StaffPlace staffPlace = (StaffPlace)place;
                item.setStaff(staffPlace.getStaff());
            } else if (!TextUtils.isEmpty(paramQueryKey2)) {
                // The first level of a two-level search: the row opens the second level under its
                // title, with its map id as the second level's key.
                item.setType(SearchListItem.ItemType.FIRST_LEVEL_ITEM);
                item.setSectionTitle(place.getName());
                item.setSecondLevelKey(place.getMapID());
            } else {
                item.setType(SearchListItem.ItemType.PLACE);
            }
            items.add(item);
        }
        return items;
    }

    protected SearchListItem buildListItemHeader(String title) {
        SearchListItem item = new SearchListItem();
        item.setSectionHeader(true);
        item.setSectionTitle(title);
        return item;
    }

    protected SearchListGroupItem buildListGroupItemHeader(String title, boolean inside) {
        SearchListGroupItem item = new SearchListGroupItem();
        item.setSectionHeader(true);
        item.setSectionTitle(title);
        item.setInside(inside);
        return item;
    }

    protected void onSearchListItemClicked(SearchListItem item) {
        // Only STAFF and PLACE rows put a selection extra, so any other type returns RESULT_OK
        // with an intent that has no selected place.
        if (paramPassBack) {
            Intent intentBackData = new Intent();
            switch (item.getType()) {
                case STAFF:
                    intentBackData.putExtra("selectedPlace", item.getStaff());
                    break;
                case PLACE:
                    intentBackData.putExtra("selectedPlace", item.getPlace());
                    break;

            }
            getActivity().setResult(Activity.RESULT_OK, intentBackData);
            getActivity().finish();
        } else {
            switch (item.getType()) {
                case PLACE:
                    onPlaceClick(item.getPlace());
                    break;
                case STAFF:
                    onStaffClick(item.getStaff());
                    break;
                case FIRST_LEVEL_ITEM:
                    // A first-level row does nothing unless a second query key is set.
                    if (!TextUtils.isEmpty(paramQueryKey2)) {
                        start2ndLevelSearch(item);
                    }
                    break;

            }
        }
    }

    /**
     * The profile opens in inside map mode only for an indoor place; an outdoor or null place uses
     * outside mode.
     */
    private void onPlaceClick(Place place) {
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY));
        intent.putExtra("place", place);
        intent.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", true);
        if (place != null) {
            if (place.isInside()) {
                intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_INSIDE);
            } else {
                intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_OUTSIDE);
            }
        } else {
            intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_OUTSIDE);
        }
        startActivity(intent);
    }

    private void onStaffClick(Staff staff) {
        // The staff member is reloaded by venue and id, so the profile gets the stored config and
        // the locations loaded from that config.
        StaffDao dao = new StaffDao();
        int selectedVenueId = App.helper().getSelectedVenue().getID();
        int staffId = staff.getId();
        Staff s = dao.getStaffByVenueAndId(selectedVenueId, staffId);

        Config config = JsonUtils.jsonToObject(
                new TypeToken<Config>() {},
                s.getConfig()
        );
        s.setLocations(dao.getStaffLocations(config));

        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_STAFF_PROFILE_ACTIVITY));
        intent.putExtra("staff", s);
        intent.putExtra("config", config);
        StaffLocation insideLocation = s.getInsideLocation();
        Place place = null;
        // Only the staff member's inside location supplies a place, and the map mode follows that
        // place, falling back to outside mode.
        if (insideLocation != null && insideLocation.getPlace() != null) {
            place = insideLocation.getPlace();
            intent.putExtra("place", place);
        }
        intent.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", true);
        if (place != null) {
            if (place.isInside()) {
                intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_INSIDE);
            } else {
                intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_OUTSIDE);
            }
        } else {
            intent.putExtra("mapMode", MixedMapFragment.MAP_MODE_OUTSIDE);
        }
        startActivity(intent);
    }

    /**
     * Replaces this screen with a new search activity that gets copied arguments: queryKey2 is
     * removed, queryKey becomes the old second key, and the row's map id and name become the
     * second-level key and title. For example, queryKey A with queryKey2 B opens a screen with
     * queryKey B, whose rows are plain places.
     */
    private void start2ndLevelSearch(SearchListItem item) {
        Intent intent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
        Bundle bundle = new Bundle(getArguments());
        bundle.remove("queryKey2");
        bundle.putString("queryKey", paramQueryKey2);
        bundle.putString("secondLevelKey", item.getSecondLevelKey());
        bundle.putString("actionBarTitle", item.getSectionTitle());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Disabling the transitions on both the intent and the activity makes the swap look like
        // an in-place change, and finishing means Back skips the first level.
        getActivity().overridePendingTransition(0, 0);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    protected void calculateDistances(final LocationCoordinate startLocation, List<SearchListItem> items, final OnDistanceCalculatedListener onDistanceCalculatedListener) {
        // Items are keyed by map id, so items sharing a map id keep only the last one, and items
        // without a map id are not measured.
        final Map<String, SearchListItem> itemMap = new HashMap<>();
        for (SearchListItem item : items) {
            Place place = item.getPlace();
            if (place != null && !TextUtils.isEmpty(place.getMapID())) {
                itemMap.put(place.getMapID(), item);
            }
        }
        MapKit.getRouteDistance(App.helper().getSelectedMapId(), new MapKit.GetRouteDistanceCallback() {
            @Override
            public void onInit() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public Object provideStart() {
                return startLocation ;
            }

            @Override
            public List<String> provideDestinations() {
                // One destination is sent for each distinct map id in the item map.
                List<String> destinations = new ArrayList<>();
                for (SearchListItem item : itemMap.values()) {
                    destinations.add(item.getPlace().getMapID());
                }
                return destinations;
            }

            @Override
            public void onDistanceCalculated(Object start, List<String> destinations, List<Double> distances) {
                int venueId = App.helper().getSelectedVenue().getID();
                MapDao mapDao = new MapDao();
                Venue v = mapDao.getVenue(venueId);
                VenueConfig config = JsonUtils.jsonToObject(
                        new TypeToken<VenueConfig>() {},
                        v.getConfig()
                );
                // The unit comes from the venue config's Android section and defaults to "feet".
                // Meters are converted only for feet, for example 100 m becomes about 328 ft; with
                // any other unit the meter value is kept and labeled with that unit.
                String searchDistanceUnit = "feet";
                if (config.getAndroid() != null) {
                    searchDistanceUnit = config.getAndroid().getGlobalSearchDistanceUnit();
                    if (searchDistanceUnit == null) {
                        searchDistanceUnit = "feet";
                    }
                }
                // Destinations and distances are read as parallel lists indexed together, and each
                // result is written back through the map-id key.
                for (int i = 0; i < destinations.size(); i++) {
                    String key = destinations.get(i);
                    Double value = distances.get(i);
                    if (searchDistanceUnit.equals("feet") && value != null && !value.isNaN()) {
                        value = MathHelper.metersToFeet(value);
                    }
                    itemMap.get(key).setDistance(value);
                    itemMap.get(key).setDistanceUnit(searchDistanceUnit);
                }
            }

            @Override
            public void onEnd() {
                final Activity activity = getActivity();
                // The callback may arrive after the fragment is detached or the activity is
                // finishing, and in that case nothing is updated.
                if (activity == null || activity.isFinishing()) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing is checked again because the activity can start finishing
                        // between posting the runnable and running it.
                        if (activity.isFinishing()) return;
                        // The whole shared itemList is sorted by distance before the listener
                        // rebuilds and displays the groups.
                        Collections.sort(itemList, new Comparator<SearchListItem>() {
                            @Override
                            public int compare(SearchListItem o1, SearchListItem o2) {
                                return o1.getDistance().compareTo(o2.getDistance());
                            }
                        });
                        if (onDistanceCalculatedListener != null) {
                            onDistanceCalculatedListener.onDistanceCalculated();
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
