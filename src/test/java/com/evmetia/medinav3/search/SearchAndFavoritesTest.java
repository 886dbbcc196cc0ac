/*
 * Tests the search screen, which groups venue places and staff into Indoor and Outdoor sections by
 * type, and the favourites list. Each test resets the SDK and clears the favourites singleton by
 * reflection before the licence-gated start. It then opens SearchActivity with the intent extras
 * that callers use, such as grouping, including staff, pass-back, query key or typed distances.
 * Results are read through SearchGroupedListAdapter3, and clicks are made on child views the
 * adapter builds, so the row click handlers run without scrolling. Favourites are added through
 * FavoritesManager before ContainerActivity is built, because the list reads them when it is set
 * up.
 */
package com.evmetia.medinav3.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.Favorite;
import com.evmetia.medinav3.favorites.FavoritesManager;
import com.evmetia.medinav3.favorites.SearchFavoritesFragment;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.IndoorPositioning;
import com.evmetia.sdk.map.MapKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchAndFavoritesTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        // Sets the static field named instance on FavoritesManager to null by reflection, before
        // the SDK start, so favourites saved by an earlier test in this JVM are not seen here.
        Field instance = FavoritesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestSdk.startBehindTheLicenceCheck();
    }

    /**
     * Builds and shows SearchActivity with the given extras, then idles the main looper once so
     * the list adapter's data, which is posted, is in place before it is read.
     */
    private static SearchActivity search(Intent extras) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, extras).setup().visible();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Renders the adapter's groups as strings: a section header gives its section title, and any
     * other group gives "title/childCount". For example, two departments show as "Departments/2".
     */
    private static List<String> groupTitles(SearchActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.explistSearchItems);
        SearchGroupedListAdapter3 adapter = (SearchGroupedListAdapter3) list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            SearchListGroupItem group = adapter.getGroup(i);
            titles.add(group.isSectionHeader() ? group.getSectionTitle() : group.getGroupTitle() + "/" + adapter.getChildrenCount(i));
        }
        return titles;
    }

    @Test
    public void theVenuesPlacesAndStaffAreGroupedByTypeInsideAndOutside() {
        // With grouping and staff turned on, the Indoor types come before the Outdoor header, each
        // with its count; Parking appears under both sections.
        SearchActivity activity = search(new Intent().putExtra("groupCategories", true).putExtra("includeStaffGroup", true));
        assertEquals(Arrays.asList("Indoor", "Departments/2", "Doctors/2", "Food/1", "Parking/2", "Pharmacy/1", "Registration/1", "Restrooms/2",
                "Shops/1", "Outdoor", "Entrances/1", "Parking/1"), groupTitles(activity));

        ((EditText) activity.findViewById(R.id.editSearchPlace)).setText("RAD");
        shadowOf(getMainLooper()).idle();
        // The query "RAD" matches in a case-insensitive way, leaving one department and one
        // doctor. Section headers with no matching groups are dropped, so only Indoor remains, and
        // the first real group, at index 1, is expanded.
        assertEquals(Arrays.asList("Indoor", "Departments/1", "Doctors/1"), groupTitles(activity));
        assertTrue(((ExpandableListView) activity.findViewById(R.id.explistSearchItems)).isGroupExpanded(1));

        // A query key limits the search to parking. Both sections stay because each holds parking
        // places, and the action bar title comes from the "actionBarTitle" extra.
        SearchActivity parking = search(new Intent().putExtra("queryKey", "query_parking").putExtra("actionBarTitle", "Parking"));
        assertEquals(Arrays.asList("Indoor", "Parking/2", "Outdoor", "Parking/1"), groupTitles(parking));
        assertEquals("Parking", parking.getSupportActionBar().getTitle().toString());

        // overrides that name no staff group, in a bundle that names no staff type, leave it its own name
        MapKit.getMapDatabase(3029).getWritableDatabase().execSQL("UPDATE venue SET config = replace(config, ?, ?) WHERE id = 1",
                new Object[]{"medinav3-staff", "medinav3-shops"});
        // Removes the place_location_type row with id 100 from venue 3029's map database. Along
        // with the config rewrite above, the staff group must then fall back to the title "Staff".
        MapKit.getMapDatabase(3029).getWritableDatabase().execSQL("DELETE FROM place_location_type WHERE id = ?", new Object[]{100});
        SearchActivity unnamed = search(new Intent().putExtra("groupCategories", true).putExtra("includeStaffGroup", true));
        assertTrue(groupTitles(unnamed).contains("Staff/2"));
    }

    @Test
    public void withALocationTheAskedTypesShowDistancesAndComeFirst() {
        Place radiology = new com.evmetia.sdk.data.dao.MapDao(3029).getPlaceInVenueByMapId(1, "R101");
        // The user is placed at Radiology's geographic location, marked inside, so distances are
        // measured from that place.
        LocationCoordinate here = new LocationCoordinate(radiology.getGeoLocation());
        here.setInside(true);
        com.evmetia.sdk.location.LocationKit.start(App.get());
        IndoorPositioning.deliver(here);
        SearchActivity activity = search(new Intent().putExtra("groupCategories", true)
                .putExtra("placeTypesWithDistance", new ArrayList<>(Arrays.asList(PlaceLocationType.Restroom, PlaceLocationType.Department))));
        // The types asked for with distances are moved ahead of the others, just after the Indoor
        // header at index 0: Departments comes at index 1 and Restrooms at 2.
        assertEquals("Departments/2", groupTitles(activity).get(1));
        assertEquals("Restrooms/2", groupTitles(activity).get(2));
        ExpandableListView list = activity.findViewById(R.id.explistSearchItems);
        SearchGroupedListAdapter3 adapter = (SearchGroupedListAdapter3) list.getExpandableListAdapter();
        // Within the group, children are ordered by distance. Radiology is first with a distance
        // of 0, since the user stands there.
        assertEquals("Radiology", adapter.getChild(1, 0).getName());
        assertEquals(0, adapter.getChild(1, 0).getDistance(), 0.01);
        // Builds the second child row with no view to reuse. Its distance text must end in feet.
        View row = adapter.getChildView(1, 1, false, null, list);
        assertEquals("Cardiology", ((TextView) row.findViewById(R.id.txtSearchItemName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txtSearchItemDistance)).getText().toString().endsWith(" ft"));
    }

    @Test
    public void aPassBackSearchReturnsThePickedPlaceOrStaff() {
        SearchActivity activity = search(new Intent().putExtra("groupCategories", true).putExtra("includeStaffGroup", true).putExtra("passBack", true));
        ExpandableListView list = activity.findViewById(R.id.explistSearchItems);
        SearchGroupedListAdapter3 adapter = (SearchGroupedListAdapter3) list.getExpandableListAdapter();
        // Group 1, child 1 is Radiology. With passBack the click ends the activity with RESULT_OK
        // and returns the Place under "selectedPlace" instead of opening a profile.
        adapter.getChildView(1, 1, false, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Radiology", ((Place) shadowOf(activity).getResultIntent().getSerializableExtra("selectedPlace")).getName());

        SearchActivity again = search(new Intent().putExtra("groupCategories", true).putExtra("includeStaffGroup", true).putExtra("passBack", true));
        list = again.findViewById(R.id.explistSearchItems);
        ((SearchGroupedListAdapter3) list.getExpandableListAdapter()).getChildView(2, 0, false, null, list).performClick();
        assertEquals("Jane Okafor, MD, Cardiology", ((Staff) shadowOf(again).getResultIntent().getSerializableExtra("selectedPlace")).getConcatenatedProfileName());
    }

    @Test
    public void aTapOpensThePlaceOrStaffProfile() {
        SearchActivity activity = search(new Intent().putExtra("groupCategories", true).putExtra("includeStaffGroup", true));
        ExpandableListView list = activity.findViewById(R.id.explistSearchItems);
        SearchGroupedListAdapter3 adapter = (SearchGroupedListAdapter3) list.getExpandableListAdapter();
        // Without passBack, a place row starts BaseProfileActivity with the place and the "inside"
        // map mode.
        adapter.getChildView(1, 1, false, null, list).performClick();
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.evmetia.medinav3.profile.BaseProfileActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("Radiology", ((Place) place.getSerializableExtra("place")).getName());
        assertEquals("inside", place.getStringExtra("mapMode"));

        // A staff row starts StaffProfileActivity instead. The "place" extra carries a Place with
        // map id C201, and that screen shows the staff name as its title and the department as its
        // subtitle.
        adapter.getChildView(2, 0, false, null, list).performClick();
        Intent staff = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.evmetia.medinav3.profile.StaffProfileActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals("C201", ((Place) staff.getSerializableExtra("place")).getMapID());
        com.evmetia.medinav3.profile.StaffProfileActivity profile = Robolectric.buildActivity(com.evmetia.medinav3.profile.StaffProfileActivity.class, staff).setup().get();
        assertEquals("Jane Okafor, MD, Cardiology", ((TextView) profile.findViewById(R.id.txtPlaceProfileTitle)).getText().toString());
        assertEquals("Cardiology", ((TextView) profile.findViewById(R.id.txtPlaceProfileSubtitle)).getText().toString());

        // The favourite is added before ContainerActivity is built, because the list loads the
        // favourites when it is set up.
        FavoritesManager.getInstance().addFavorite(App.get(), new Favorite(1, 8, "GIFT", "Gift Shop", "Douglas Hospital - 1", true, false));
        ContainerActivity favorites = Robolectric.buildActivity(ContainerActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) favorites.findViewById(R.id.recycler_view_favorites)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Gift Shop", ((Place) shadowOf(favorites).getNextStartedActivity().getSerializableExtra("place")).getName());
    }

    /**
     * The snackbar's action button is found in the window's decor view, because the snackbar is
     * attached there and not to the activity's content layout.
     */
    private static View snackbarAction(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
    }

    @Test
    public void favouritesListFilterDeleteWithUndoAndEmptyMessage() {
        // With no favourites, the list screen shows a snackbar explaining that the list is empty,
        // with a DISMISS action.
        ContainerActivity empty = Robolectric.buildActivity(ContainerActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("You have no favorites yet. Add places from their profile.",
                ((TextView) empty.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals("DISMISS", ((TextView) snackbarAction(empty)).getText().toString());

        FavoritesManager.getInstance().addFavorite(App.get(), new Favorite(1, 6, "R101", "Radiology", "Douglas Hospital - 1", true, false));
        FavoritesManager.getInstance().addFavorite(App.get(), new Favorite(1, 8, "GIFT", "Gift Shop", "Douglas Hospital - 1", true, false));
        // The screen is built after the two favourites are added. Gift Shop is in row 0 although
        // it was added second, so the list is not kept in insertion order.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_favorites);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Gift Shop", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtFavoriteName)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_search_favorites)).setText("radio");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.edit_search_favorites)).setText("");
        shadowOf(getMainLooper()).idle();

        // onSwiped is called directly on the fragment that holds the list, since a real swipe
        // gesture is not simulated. Row 0, Gift Shop, is removed from the manager at once.
        SearchFavoritesFragment fragment = (SearchFavoritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_content);
        fragment.onSwiped(list.findViewHolderForAdapterPosition(0), 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, FavoritesManager.getInstance().getFavorites().size());
        assertEquals("Gift Shop was removed from your favorites",
                ((TextView) activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // Undo in the snackbar puts the removed favourite back, leaving two favourites, and the
        // list keeps its adapter.
        snackbarAction(activity).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, FavoritesManager.getInstance().getFavorites().size());
        assertNotNull(list.getAdapter());
    }
}
