/*
 * Exercises the launcher, campus list, directory tiles, search screens, web pages, PDF download
 * and campus alert of the main drawer under Robolectric. openDrawer is the usual entry: it passes
 * the licence check, marks campus 1's alert as seen and shows MainDrawerActivity on its directory.
 * tapTile then scrolls the tile list to find a tile by its label and clicks it. Started screens
 * are not run by themselves. Each test reads the next started Intent from the shadow and, where
 * the next screen matters, builds that screen from the Intent, as searchStartedBy does. The
 * licences set with TestSdk.grantLicence decide which venues the launcher and campus list show.
 */
package com.evmetia.medinav3.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.launch.LauncherActivity;
import com.evmetia.medinav3.search.SearchActivity;
import com.evmetia.medinav3.search.SearchListGroupItem;
import com.evmetia.medinav3.search.SearchListItem;
import com.evmetia.medinav3.ui.config.UiConfigDirectoryTile;
import com.evmetia.medinav3.ui.pdf.PdfViewerActivity;
import com.evmetia.medinav3.utils.WebViewDialogFragment;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.IndoorPositioning;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WayfindingHomeTest {

    @Before
    public void setUp() {
        // Resets SDK state, so licences granted in one test do not change the venue lists of the
        // next.
        TestSdk.reset();
    }

    private static void idle() {
        // Runs only the main-looper work that is due now without advancing the clock. Delayed work
        // such as the map load still needs idleFor.
        shadowOf(getMainLooper()).idle();
    }

    private static MainDrawerActivity openDrawer() {
        TestSdk.startBehindTheLicenceCheck();
        // Without this, the one-time campus alert dialog opens over the directory, as
        // theCampusAlertShowsOnceAndContinueMarksItSeen shows.
        AlertMessageManager.getInstance().addCampus(1);
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().visible().get();
        idle();
        return drawer;
    }

    private static void tapTile(MainDrawerActivity drawer, String label) {
        RecyclerView tiles = drawer.findViewById(R.id.recyclerTileList);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            // Rows that are off screen have no view holder, so each position is scrolled into view
            // and laid out before it is read.
            tiles.scrollToPosition(i);
            idle();
            View tile = tiles.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) tile.findViewById(R.id.txtTileName)).getText().toString().equals(label)) {
                // The click listener sits on layoutTile, not on the row view itself.
                tile.findViewById(R.id.layoutTile).performClick();
                idle();
                return;
            }
        }
        // Failing here makes a renamed or missing tile an error instead of a silent pass.
        throw new AssertionError("no tile " + label);
    }

    @Test
    public void theLauncherLoadsTheOnlyLicensedCampusByItself() {
        TestSdk.startBehindTheLicenceCheck();
        // With only map 3029 licensed, there is a single campus. The launcher skips its list,
        // starts the drawer on the directory target and finishes itself.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("startedFromLauncherScreen", false));
        assertEquals("didPressDirectory", next.getStringExtra("initialTarget"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theCampusListShowsLicensedVenuesSortedAndADetectedVenueIsLoaded() {
        TestSdk.startBehindTheLicenceCheck();
        // Licensing both maps makes the launcher show its list instead of moving on.
        TestSdk.grantLicence(3029, 4051);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().visible().get();
        idle();
        RecyclerView list = launcher.findViewById(R.id.recyclerCampusList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Reading children 0 and 1 relies on both rows being laid out. The address text holds the
        // name, street and city on separate lines, and the newlines are removed before comparing.
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.txtMainCampusLocationAddress)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.txtMainCampusLocationAddress)).getText().toString();
        assertEquals("UCI Health Irvine16200 Sand Canyon AvenueIrvine, CA 92618", first.replace("\n", ""));
        assertTrue(second.startsWith("UCI Medical Center"));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgMainCampusLocationCampusMap).getVisibility());
        // With several campuses, nothing starts until one is chosen or detected.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        LocationCoordinate network = new LocationCoordinate(33.7880, -117.8896);
        network.setProviderName("network");
        // A fix from the network provider does not count as detecting a venue. The same
        // coordinates from the test provider do: they announce the venue in a toast and open the
        // drawer.
        IndoorPositioning.deliver(network);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        LocationCoordinate atCampus = new LocationCoordinate(33.7880, -117.8896);
        atCampus.setProviderName("test");
        IndoorPositioning.deliver(atCampus);
        assertEquals("TEST detected UCI Medical Center", ShadowToast.getTextOfLatestToast());
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUnlicensedVenueIsNotListedAndSelectReturnsToTheDirectory() {
        MainDrawerActivity drawer = openDrawer();
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_CAMPUS_LOCATIONS, true);
        idle();
        RecyclerView list = drawer.findViewById(R.id.recyclerCampusList);
        // With only map 3029 licensed, the list holds one campus.
        assertEquals(1, list.getAdapter().getItemCount());
        // Select toasts the choice, hides the campus list fragment and shows the directory again.
        list.getChildAt(0).findViewById(R.id.btnMainCampusLocationSelect).performClick();
        idle();
        assertEquals("UCI Medical Center selected", ShadowToast.getTextOfLatestToast());
        assertTrue(drawer.getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TARGET_CAMPUS_LOCATIONS).isHidden());
        assertFalse(drawer.getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TARGET_DIRECTORY).isHidden());

        // shown again after the licence changed, the list follows it
        TestSdk.grantLicence(3029, 4051);
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_CAMPUS_LOCATIONS, true);
        idle();
        // The same RecyclerView is reused when the target is shown again, and it now holds two
        // rows.
        assertEquals(2, list.getChildCount());
        // Granting only 4051 leaves a single row for the other venue, so grantLicence replaces the
        // earlier licences rather than adding to them.
        TestSdk.grantLicence(4051);
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_CAMPUS_LOCATIONS, true);
        idle();
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtMainCampusLocationAddress)).getText().toString().startsWith("UCI Health Irvine"));
    }

    @Test
    public void selectingTheSecondVenueLoadsItsBundleIntoTheDirectoryAndTheInsideMap() {
        TestSdk.startBehindTheLicenceCheck();
        TestSdk.grantLicence(3029, 4051);
        // Both campuses are marked seen, so neither venue's alert dialog interrupts the switch.
        AlertMessageManager.getInstance().addCampus(1);
        AlertMessageManager.getInstance().addCampus(2);
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup().visible();
        controller.get().triggerTargetAction(MainDrawerActivity.TARGET_CAMPUS_LOCATIONS, true);
        idle();
        RecyclerView list = controller.get().findViewById(R.id.recyclerCampusList);
        // The first row's campus map image is already set before anything is selected.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.imgMainCampusLocationCampusMap)).getDrawable());
        list.getChildAt(0).findViewById(R.id.btnMainCampusLocationSelect).performClick();
        idle();
        assertEquals("UCI Health Irvine selected", ShadowToast.getTextOfLatestToast());
        // Selecting row 0 switches the selected map to 4051.
        assertEquals(4051, App.helper().getSelectedMapId());

        MainDrawerActivity drawer = controller.get();
        // The row's context is not the drawer activity, so the test takes the drawer from the
        // controller instead of from a view.
        assertNotSame(list.getContext(), drawer);
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_DIRECTORY, true);
        idle();
        tapTile(drawer, "Departments");
        // Child 0 of group 1 now comes from the newly selected venue's bundle.
        assertEquals("Internal Medicine", ((SearchListItem) searchStartedBy(drawer).getExpandableListAdapter().getChild(1, 0)).getName());

        drawer.triggerTargetAction(MainDrawerActivity.TARGET_MAP, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Irvine Pavilion", ((TextView) drawer.findViewById(R.id.txtMapBuildingBanner)).getText().toString());
        MainInsideMapFragment map = (MainInsideMapFragment) drawer.getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TARGET_MAP);
        // The map opens on the second venue's building, with 5 markers instead of the 12 that the
        // first venue shows.
        assertEquals(5, map.getMapFragment().getInsideMap().getMarkers().size());
    }

    private static ExpandableListView searchStartedBy(android.app.Activity starter) {
        // Consumes the starter's next started Intent to build the SearchActivity, then returns its
        // expandable list. Call it once per launch.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(starter).getNextStartedActivity()).setup().get();
        idle();
        return search.findViewById(R.id.explistSearchItems);
    }

    @Test
    public void aTileWithAPlaceTypeOverrideListsOnlyThoseTypes() {
        MainDrawerActivity drawer = openDrawer();
        // The Restrooms tile lists by place type, so the search shows 2 groups, the second titled
        // Restrooms with 2 entries.
        tapTile(drawer, "Restrooms");
        ExpandableListAdapter restrooms = searchStartedBy(drawer).getExpandableListAdapter();
        assertEquals(2, restrooms.getGroupCount());
        assertEquals("Restrooms", ((SearchListGroupItem) restrooms.getGroup(1)).getGroupTitle());
        assertEquals(2, restrooms.getChildrenCount(1));
    }

    @Test
    public void aTwoLevelTileOpensTheSecondLevelForTheTappedRowThenItsPlaces() {
        MainDrawerActivity drawer = openDrawer();
        tapTile(drawer, "Garages");
        ExpandableListView garages = searchStartedBy(drawer);
        ExpandableListAdapter first = garages.getExpandableListAdapter();
        assertEquals("Parking Structure 3", ((SearchListItem) first.getChild(1, 0)).getName());
        // Clicking a garage at the first level finishes this SearchActivity. It starts another one
        // with the garage's map ID as secondLevelKey and the garage-levels query.
        first.getChildView(1, 0, false, null, garages).performClick();
        SearchActivity firstLevel = (SearchActivity) garages.getContext();
        assertTrue(firstLevel.isFinishing());
        // Peeking leaves the Intent in place, so searchStartedBy can still consume it.
        Intent next = shadowOf(firstLevel).peekNextStartedActivity();
        assertEquals("GAR-OUT", next.getStringExtra("secondLevelKey"));
        assertEquals("query_garage_levels", next.getStringExtra("queryKey"));

        ExpandableListView levels = searchStartedBy(firstLevel);
        // The second level is titled with the name of the tapped garage.
        assertEquals("Parking Structure 3", ((SearchActivity) levels.getContext()).getSupportActionBar().getTitle().toString());
        ExpandableListAdapter second = levels.getExpandableListAdapter();
        assertEquals(2, second.getChildrenCount(1));
        assertEquals("Parking Structure 3 - Level 2", ((SearchListItem) second.getChild(1, 1)).getName());
        // Picking a level opens the profile screen for that place.
        second.getChildView(1, 1, false, null, levels).performClick();
        assertEquals(com.evmetia.medinav3.profile.BaseProfileActivity.class.getName(),
                shadowOf((SearchActivity) levels.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDirectoryShowsHeaderAndTilesWithTheirOfflineIcons() {
        MainDrawerActivity drawer = openDrawer();
        assertEquals("Directory", drawer.getSupportActionBar().getTitle().toString());
        assertEquals("UCI Medical Center", ((TextView) drawer.findViewById(R.id.txtDirectoryHospitalName)).getText().toString());
        RecyclerView tiles = drawer.findViewById(R.id.recyclerTileList);
        // Twelve tiles are configured. Row 3 is Parking, drawn in opaque white text with its icon
        // drawable set.
        assertEquals(12, tiles.getAdapter().getItemCount());
        TextView parking = tiles.getChildAt(3).findViewById(R.id.txtTileName);
        assertEquals("Parking", parking.getText().toString());
        assertEquals(0xFFFFFFFF, parking.getCurrentTextColor());
        assertNotNull(((ImageView) tiles.getChildAt(3).findViewById(R.id.imgTileIcon)).getDrawable());
    }

    @Test
    public void tilesOpenPagesAppsAndSayWhenDisabled() {
        MainDrawerActivity drawer = openDrawer();
        // A URL tile opens the web view fragment with the URL from its stored query and uses the
        // tile's label as the title.
        tapTile(drawer, "Patient Services");
        Fragment page = drawer.getSupportFragmentManager().findFragmentByTag(com.evmetia.medinav3.BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        assertEquals("https://www.health-portal.example/patient-services", page.getArguments().getString("url"));
        assertEquals("Patient Services", drawer.getSupportActionBar().getTitle().toString());
        // Popping returns to the directory, so later tiles are found in the tile list again.
        drawer.getSupportFragmentManager().popBackStackImmediate();

        tapTile(drawer, "Call Operator");
        // Call Operator ends in the link error toast.
        assertEquals("Unable to open link.", ShadowToast.getTextOfLatestToast());
        tapTile(drawer, "MyChart");
        // The started Intent carries the store link, not the deep link stored under app_mychart.
        assertEquals(Uri.parse("https://play.app-store.example/details?id=edu.uci.health.MyUCIHealth1"), shadowOf(drawer).getNextStartedActivity().getData());
        tapTile(drawer, "Shuttle");
        // Shuttle is not available, so it only toasts.
        assertEquals("This feature is not available yet.", ShadowToast.getTextOfLatestToast());
        // no app opens the store link either
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapTile(drawer, "MyChart");
        assertEquals("Unable to open link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecycledRowShowsATileWithoutImageOrLabelAsEmptyWithTheFallbackIcon() {
        MainDrawerActivity drawer = openDrawer();
        // Two tiles are parsed from JSON: one with only a label, and one with an empty image URL
        // and no label.
        List<UiConfigDirectoryTile> tiles = new Gson().fromJson("[{\"label\": \"Parking\"}, {\"imgUrl\": \"\"}]",
                new TypeToken<List<UiConfigDirectoryTile>>() {}.getType());
        TileListAdapter adapter = new TileListAdapter(tiles, null);
        TileListAdapter.TileViewHolder row = adapter.onCreateViewHolder(drawer.findViewById(R.id.recyclerTileList), 0);
        // Binding the labelled tile and then the bare one into the same holder checks that the old
        // label is cleared and a fallback icon is set.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.txtTileName.getText().toString());
        assertNotNull(row.imgTileIcon.getDrawable());
    }

    @Test
    public void aPdfTileDownloadsWithProgressAndOpensTheViewer() throws Exception {
        MockWebServer server = new MockWebServer();
        // The body is 22 bytes, served 8 bytes every 200 ms, so the download lasts long enough for
        // its progress dialog to be seen.
        server.enqueue(new MockResponse().setBody("%PDF-1.4 a small guide").throttleBody(8, 200, java.util.concurrent.TimeUnit.MILLISECONDS));
        server.start();
        MainDrawerActivity drawer = openDrawer();
        // Rewrites the stored url_visitor_guide query so that it selects the mock server's URL,
        // which points the tile at the server.
        App.db().getWritableDatabase().execSQL("UPDATE queries SET query = ? WHERE key = 'url_visitor_guide'",
                new Object[]{"SELECT '" + server.url("/files/visitor-guide.pdf") + "' AS url"});
        tapTile(drawer, "Visitor Guide");
        assertNotNull(drawer.getSupportFragmentManager().findFragmentByTag("PdfDownloadDialog"));
        Intent viewer = null;
        // The download finishes off the main thread. The loop polls up to 100 times, 50 ms apart
        // (about 5 s), idling the looper each time so completion reaches the activity.
        for (int i = 0; i < 100 && viewer == null; i++) {
            Thread.sleep(50);
            idle();
            viewer = shadowOf(drawer).getNextStartedActivity();
        }
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The saved file is named after the URL's last path segment and holds all 22 bytes. The
        // progress dialog is gone once the viewer starts.
        File pdf = new File(viewer.getBundleExtra(ContainerActivity.getBundleTag()).getString("pdfFile"));
        assertEquals("visitor-guide.pdf", pdf.getName());
        assertEquals(22, pdf.length());
        assertNull(drawer.getSupportFragmentManager().findFragmentByTag("PdfDownloadDialog"));
        // The viewer titles itself with the file name.
        PdfViewerActivity shown = Robolectric.buildActivity(PdfViewerActivity.class, viewer).setup().get();
        assertEquals("visitor-guide.pdf", shown.getSupportActionBar().getTitle().toString());
        server.shutdown();
    }

    @Test
    public void aTileWithAMessageShowsItBeforeItsTarget() {
        MainDrawerActivity drawer = openDrawer();
        tapTile(drawer, "Parking");
        // Parking's message is shown in a dialog first. Only after it is dismissed does the
        // parking planner start, flagged as coming from the directory.
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Parking is free for patients with a validated ticket.", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        message.dismiss();
        shadowOf(getMainLooper()).idle();
        Intent planner = shadowOf(drawer).getNextStartedActivity();
        assertEquals(com.evmetia.medinav3.parking.ParkingPlannerActivity.class.getName(), planner.getComponent().getClassName());
        assertTrue(planner.getBooleanExtra("fromDirectory", false));
    }

    @Test
    public void searchFilterMeetMeAndFavouritesTilesOpenTheirScreens() {
        MainDrawerActivity drawer = openDrawer();
        drawer.findViewById(R.id.layoutDirectoryNearestSearchBox).performClick();
        Intent search = shadowOf(drawer).getNextStartedActivity();
        assertEquals(com.evmetia.medinav3.search.SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search box opens search with the staff group included.
        assertTrue(search.getBooleanExtra("includeStaffGroup", false));
        tapTile(drawer, "Departments");
        Intent departments = shadowOf(drawer).getNextStartedActivity();
        assertEquals("query_departments", departments.getStringExtra("queryKey"));
        assertEquals("Departments", departments.getStringExtra("actionBarTitle"));
        tapTile(drawer, "Restrooms");
        Intent restrooms = shadowOf(drawer).getNextStartedActivity();
        // Restrooms passes a list of place types instead of a query key.
        assertNull(restrooms.getStringExtra("queryKey"));
        assertEquals(java.util.Collections.singletonList(com.evmetia.sdk.data.enums.PlaceLocationType.Restroom), restrooms.getSerializableExtra("placeTypes"));
        tapTile(drawer, "Meet Me");
        assertEquals(com.evmetia.medinav3.meetme.MeetMeMainActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        tapTile(drawer, "Favorites");
        Intent favorites = shadowOf(drawer).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), favorites.getComponent().getClassName());
        // Favorites opens inside ContainerActivity, with the title passed under its toolbar title
        // tag.
        assertEquals("Favorites", favorites.getStringExtra(ContainerActivity.getToolbarTitleTag()));
    }

    @Test
    public void webPagesLoadTheUrlOnlineAndTheHtmlOffline() {
        MainDrawerActivity drawer = openDrawer();
        Bundle args = new Bundle();
        args.putString("url", "https://www.health-portal.example/news");
        // Both url and htmlData are supplied, and which one is loaded depends on connectivity.
        args.putString("htmlData", "<p>offline</p>");
        drawer.showFragment(com.evmetia.medinav3.BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, args);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        WebView web = drawer.findViewById(R.id.webPage);
        assertEquals("https://www.health-portal.example/news", shadowOf(web).getLastLoadedUrl());
        // The continue button used by alert dialogs stays hidden on a plain page.
        assertEquals(View.GONE, drawer.findViewById(R.id.txtWebButton).getVisibility());
        JsResult alert = new JsResult(null);
        // A JavaScript alert from the page opens a native dialog showing its message.
        shadowOf(web).getWebChromeClient().onJsAlert(web, "https://www.health-portal.example/news", "Hello", alert);
        assertEquals("Hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // dismissing the alert with Back answers it too
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(shadowOf(alert).wasCancelled());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a fresh fragment built from the same arguments loads the offline
        // HTML through loadDataWithBaseURL instead of the URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        drawer.getSupportFragmentManager().popBackStackImmediate();
        drawer.showFragment(com.evmetia.medinav3.BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, args);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        web = drawer.findViewById(R.id.webPage);
        assertEquals("<p>offline</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theCampusAlertShowsOnceAndContinueMarksItSeen() {
        TestSdk.startBehindTheLicenceCheck();
        // No addCampus call is made here, so campus 1's alert dialog appears once the drawer
        // settles.
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        WebViewDialogFragment alert = (WebViewDialogFragment) drawer.getSupportFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
        assertNotNull(alert);
        View cont = alert.getView().findViewById(R.id.txtWebButton);
        assertEquals(View.VISIBLE, cont.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = alert.getView().findViewById(R.id.webPage);
        // With activity resolution checked, a link inside the alert that no app can open is still
        // consumed, and the failure is reported by toast.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "no-app://alert"));
        assertEquals("Unable to open link.", ShadowToast.getTextOfLatestToast());
        // Continue records campus 1 as seen and removes the dialog.
        cont.performClick();
        idle();
        assertTrue(AlertMessageManager.getInstance().hasCampus(1));
        assertNull(drawer.getSupportFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG));

        // A second drawer built afterwards therefore shows no alert.
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG));
    }

    @Test
    public void aFixGivenToThePositioningReachesTheShownScreen() {
        MainDrawerActivity drawer = openDrawer();
        LocationCoordinate fix = new LocationCoordinate(33.7883, -117.8894);
        fix.setInside(true);
        // An inside fix becomes the drawer's last location. LocationUtils.getLastLocation returns
        // it when passed true and returns null when passed false.
        IndoorPositioning.deliver(fix);
        assertEquals(fix, drawer.getLastLocation());
        assertEquals(fix, com.evmetia.medinav3.utils.LocationUtils.getLastLocation(drawer, true));
        assertNull(com.evmetia.medinav3.utils.LocationUtils.getLastLocation(drawer, false));
    }
}
