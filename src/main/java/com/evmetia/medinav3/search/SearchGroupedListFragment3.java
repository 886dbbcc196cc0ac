/*
 * Builds a grouped, filterable search list of places for the selected venue. On view creation it
 * reads the arguments, wires an expandable list, a text filter and keyboard hiding, and then loads
 * content. Places come either from a stored query named by the query key or from every place in
 * the venue, plus staff places when the staff group is requested, optionally narrowed by place
 * type. When a location is known and some types need distances, groups are built only after the
 * asynchronous route-distance step has sorted the shared item list; otherwise they are built at
 * once, split into indoor and outdoor sections.
 */
package com.evmetia.medinav3.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SearchGroupedListFragment3 extends SearchListBaseFragment {
    private static final String TAG = "SearchGroupedListFragment3";

    /**
     * Group titles keyed by place location type id, loaded from the selected map and possibly
     * given a staff entry in initContent; createGroupItem reads it, so a type with no entry gets a
     * null group title.
     */
    private Map<Integer, String> locationTypeNames;
    /**
     * Created in initViews and given data in initContent; the text watcher and
     * setExpandedAllGroups also read it, so initViews must run before either of them is used.
     */
    private SearchGroupedListAdapter3 adapterSearchGroupedList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initParams must come first because initViews reads the action bar title, and initViews
        // must precede initContent because initContent calls setData on the adapter that initViews
        // creates.
        View v = inflater.inflate(R.layout.fragment_search_grouped, container, false);
        initParams(getArguments());
        initViews(v);
        initContent();
        return v;
    }

    private void initViews(View v) {
        // The action bar title is changed only when a non-empty title was passed in the arguments.
        if (!TextUtils.isEmpty(paramActionBarTitle)) {
            ((BaseAppActivity)getActivity()).setActionBarTitle(paramActionBarTitle);
        }

        ExpandableListView explistSearchItems = v.findViewById(R.id.explistSearchItems);

        // Every scroll-state change hides the soft keyboard, so the keyboard does not cover
        // results while the user scrolls.
        explistSearchItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                SysHelper.hideSoftKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        adapterSearchGroupedList = new SearchGroupedListAdapter3();
        // Row clicks go to the base class handler, which returns the selection to the caller or
        // opens a profile or a second-level search.
        adapterSearchGroupedList.setOnItemSelectedListener(new SearchGroupedListAdapter3.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SearchListItem item) {
                onSearchListItemClicked(item);
            }
        });
        explistSearchItems.setAdapter( adapterSearchGroupedList );

        EditText editSearchPlace = v.findViewById(R.id.editSearchPlace);
        editSearchPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the adapter with the whole current text; a null filter
                // leaves the list unfiltered.
                Filter filter = adapterSearchGroupedList.getFilter();
                if (filter != null) filter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text expands every group so the filtered matches are visible; clearing the
                // box collapses them all. For example, typing "a" expands all groups, and deleting
                // back to "" collapses them.
                if (s.length() > 0){
                    setExpandedAllGroups(true);
                } else {
                    setExpandedAllGroups(false);
                }
            }
        });
    }

    private void initContent() {
        // The type-icon map is stored in app config before the groups are built.
        loadSearchIcons();

        // This DAO supplies the type names here and, in the branch without a query key, all places
        // in the venue.
        MapDao mapDao = new MapDao( App.helper().getSelectedMapId() );
        locationTypeNames = mapDao.getPlaceLocationTypeNames();
        Venue selectedVenue = App.helper().getSelectedVenue();
        // A staff group title is needed only when staff places can appear in the list.
        if (paramIncludeStaffGroup) {
            VenueConfig venueConfig = JsonUtils.jsonToObject(
                    new TypeToken<VenueConfig>() {},
                    selectedVenue.getConfig());
            if (venueConfig.getCategoryOverrideList() != null) {
                for (VenueConfig.CategoryOverride override : venueConfig.getCategoryOverrideList()) {
                    // Any override whose model contains "medinav3-staff" names the staff group,
                    // and a blank name falls back to the localized string. If several match, the
                    // last wins. If the list exists but none match, the localized string is put.
                    if (override.getModel().contains("medinav3-staff")) {
                        if (!TextUtils.isEmpty(override.getName())) {
                            locationTypeNames.put(PlaceLocationType.Staff.getId(), override.getName() );
                        }
                        else {
                            locationTypeNames.put(PlaceLocationType.Staff.getId(), getString(R.string.staff));
                        }
                    }
                }
                // A staff name already returned with the map's type names also passes this check
                // and is kept.
                if (!locationTypeNames.containsKey(PlaceLocationType.Staff.getId())) {
                    locationTypeNames.put(PlaceLocationType.Staff.getId(), getString(R.string.staff));
                }
            } else {
                // Without an override list the localized staff string is always used, replacing
                // any staff name the map returned.
                locationTypeNames.put(PlaceLocationType.Staff.getId(), getString(R.string.staff));
            }
        }

                // A query key selects a stored query instead of listing every place in the venue.
                if (!TextUtils.isEmpty(paramQueryKey)) {
            DbQuery query = App.helper().getQueryFromKey(paramQueryKey);
            // An unknown key logs, finishes the activity and returns before any data reaches the
            // adapter.
            if (query == null) {
                Log.e(TAG, "Could not find query for key:" + paramQueryKey);
                getActivity().finish();
                return;
            }
            // The query is restricted to the selected venue through the shared venue id column
            // parameter.
            query.addOrUpdateParam(DB_VENUE_ID_COLUMN, selectedVenue.getID().toString());
            // The second-level key is present only when the screen was opened from a first-level
            // row by start2ndLevelSearch.
            if (paramSecondLevelKey != null) {
                query.addOrUpdateParam("secondLevelKey", paramSecondLevelKey);
            }
            List<Place> placeList = App.helper().getPlacesFromQuery(query);
            // itemList is a final field shared with the base class, so it is cleared before each
            // refill to avoid duplicate rows if the content is built again.
            itemList.clear();
            itemList.addAll( buildPlaceItemList(placeList) );
        } else {
            itemList.clear();
            List<Place> places =  mapDao.getPlacesInVenue( selectedVenue.getID() );
            if (paramIncludeStaffGroup) {
                // Staff places come from a separate staff database; if no helper can be built, the
                // list simply has no staff rows.
                DbHelper dbHelper = App.factory().buildDbHelper(App.get(), StaffDao.DATABASE);
                if (dbHelper != null) {
                    StaffDao dao = new StaffDao( dbHelper );
                    places.addAll(dao.getStaffPlacesInVenue(selectedVenue.getID().intValue()));
                }
            }
            if (paramPlaceTypes != null) {
                // The venue's place-type override for the query: only places of those types
                places.removeIf(place -> !paramPlaceTypes.contains(PlaceLocationType.fromInt(place.getLocationType())));
            }
            itemList.addAll( buildPlaceItemList(places) );
        }

        // A null location means no distances are computed and no group reordering by distance is
        // done.
        LocationCoordinate loc = LocationUtils.getLastLocation(getActivity(), true);

        List<SearchListItem> itemsToCalculate = new ArrayList<>();
        // if the user's location is known, calculate distances for specific place types
        if (loc != null && paramPlaceTypesWithDistance != null && !paramPlaceTypesWithDistance.isEmpty()) {
            // find places to calculate
            for (SearchListItem item : itemList) {
                // Header items carry no place, so they are skipped before the place type is read.
                if (item.isSectionHeader()) continue;
                PlaceLocationType type = PlaceLocationType.fromInt(item.getPlace().getLocationType());
                if (paramPlaceTypesWithDistance.contains(type)) {
                    itemsToCalculate.add(item);
                }
            }
        }

        // there are places to calculate distances
        if (!itemsToCalculate.isEmpty()) {
            // Grouping is deferred to the listener, which the base class runs on the UI thread
            // after it has sorted itemList by distance.
            calculateDistances(loc, itemsToCalculate, new OnDistanceCalculatedListener() {
                @Override
                public void onDistanceCalculated() {
                    List<SearchListGroupItem> itemGroups = buildGroupList(itemList );
                    adapterSearchGroupedList.setData( itemGroups, itemList );
                }
            });
        } else {
            // With nothing to measure, the groups are built and shown immediately.
            List<SearchListGroupItem> itemGroups = buildGroupList(itemList );
            adapterSearchGroupedList.setData( itemGroups, itemList );
        }
    }

    /**
     * Stores the map's type icons in app config under the search key, and only when the map is
     * non-empty, so an empty result leaves the config untouched.
     */
    private void loadSearchIcons() {
        MapDao mapDao = new MapDao( App.helper().getSelectedMapId() );
        Map<Integer, String> icons = mapDao.getPlaceLocationTypeIcons();
        if (icons != null && !icons.isEmpty()) {
           App.config().put("search_list_category_icons", icons);
        }
    }

    /**
     * Makes one group per distinct place type on each side, indoor and outdoor. For example, items
     * Cafe inside, Lab inside, Cafe outside and Cafe inside give Indoor header, Cafe, Lab, Outdoor
     * header, Cafe.
     */
    private List<SearchListGroupItem> buildGroupList(List<SearchListItem> items) {
        List<SearchListGroupItem> itemIntGroups = new ArrayList<>();
        List<SearchListGroupItem> itemOutGroups = new ArrayList<>();
        List<PlaceLocationType> insideGroupTitles = new ArrayList<>();
        List<PlaceLocationType> outsideGroupTitles = new ArrayList<>();

        for (SearchListItem item : items) {
            if (item.isSectionHeader()) continue;
            PlaceLocationType type = PlaceLocationType.fromInt(item.getPlace().getLocationType());
            // A location type id with no enum value is logged and skipped, so that place
            // contributes no group.
            if (type == null) {
                Log.e(TAG, "Could not find type for place:" + item.getPlace());
                continue;
            }
            // The same type can produce both an indoor group and an outdoor group when its places
            // lie on both sides.
            if (item.getPlace().isInside()) {
                if (!insideGroupTitles.contains(type)) {
                    insideGroupTitles.add(type);
                    itemIntGroups.add(createGroupItem(type, true));
                }
            } else {
                if (!outsideGroupTitles.contains(type)) {
                    outsideGroupTitles.add(type);
                    itemOutGroups.add(createGroupItem(type, false));
                }
            }
        }
        // Groups are ordered by String.compareTo on their titles, which is case-sensitive, so
        // "Zoo" sorts before "apple".
        Collections.sort(itemIntGroups, new Comparator<SearchListGroupItem>() {
            @Override
            public int compare(SearchListGroupItem o1, SearchListGroupItem o2) {
                String title1 = o1.getGroupTitle();
                String title2 = o2.getGroupTitle();
                if (TextUtils.isEmpty(title1) || TextUtils.isEmpty(title2)) {
                    Log.d("XXX", "YYY");
                }
                return  title1.compareTo(title2);
            }
        });

        Collections.sort(itemOutGroups, new Comparator<SearchListGroupItem>() {
            @Override
            public int compare(SearchListGroupItem o1, SearchListGroupItem o2) {
                String title1 = o1.getGroupTitle();
                String title2 = o2.getGroupTitle();
                if (TextUtils.isEmpty(title1) || TextUtils.isEmpty(title2)) {
                    Log.d("XXX", "YYY");
                }
                return  title1.compareTo(title2);
            }
        });

        // Collections.sort is stable, so this pass moves indoor groups whose types get distances
        // to the front and keeps the alphabetical order within each part. For example, Cafe, Lab
        // and Pharmacy with Pharmacy measured become Pharmacy, Cafe and Lab; outdoor groups are
        // not reordered.
        if (isUserOnsite() && paramPlaceTypesWithDistance != null) {
            Collections.sort(itemIntGroups, new Comparator<SearchListGroupItem>() {
                @Override
                public int compare(SearchListGroupItem o1, SearchListGroupItem o2) {
                    return Integer.compare(
                            paramPlaceTypesWithDistance.contains(o1.getPlaceType()) ? 0 : 1,
                            paramPlaceTypesWithDistance.contains(o2.getPlaceType()) ? 0 : 1
                    );
                }
            });
        }

        // A section header is added only when its section has at least one group.
        List<SearchListGroupItem> itemFinalGroups = new ArrayList<>();
        if (!itemIntGroups.isEmpty()) {
            itemFinalGroups.add(buildListGroupItemHeader(getString(R.string.indoor), true));
            itemFinalGroups.addAll(itemIntGroups);
        }
        if (!itemOutGroups.isEmpty()) {
            itemFinalGroups.add(buildListGroupItemHeader(getString(R.string.outdoor), false));
            itemFinalGroups.addAll(itemOutGroups);
        }
        return itemFinalGroups;
    }

    /**
     * A remote icon URL takes priority; the resource icon is looked up only when the URL is empty,
     * and otherwise the resource id stays -1.
     */
    private SearchListGroupItem createGroupItem(PlaceLocationType type, boolean inside) {
        String title = locationTypeNames.get(type.getId());
        String groupIconUrl = App.helper().getPlaceLocationTypeIcon(type);
        int groupIconResId = -1;
        if (TextUtils.isEmpty(groupIconUrl)) {
            groupIconResId = App.helper().getPlaceLocationTypeIconResource(type);
        }
        SearchListGroupItem item = new SearchListGroupItem();
        item.setPlaceType(type);
        item.setGroupTitle(title);
        item.setIconUrl(groupIconUrl);
        item.setIconResourceId(groupIconResId);
        item.setInside(inside);
        return item;
    }

    /**
     * The group count includes the Indoor and Outdoor header groups, so they are expanded or
     * collapsed along with the type groups.
     */
    private void setExpandedAllGroups(boolean expanded) {
        ExpandableListView expandableListView =
                getActivity().findViewById(R.id.explistSearchItems);
        for (int i = 0; i < adapterSearchGroupedList.getGroupCount(); i++) {
            if (expanded) {
                expandableListView.expandGroup(i);
            } else {
                expandableListView.collapseGroup(i);
            }
        }
    }
}
