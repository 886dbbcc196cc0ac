/*
 * Drives the place profile, route and route-editing screens under Robolectric against the test
 * SDK's venue data. Each test starts from a reset SDK and an emptied favourites singleton, then
 * builds an activity with the extras the app passes between screens. Clicks are simulated and the
 * main looper is idled so posted work runs, and the test then reads the views or the next started
 * intent. Location is supplied by delivering a coordinate to IndoorPositioning after LocationKit
 * is started, so it must be delivered before the profile is built. The directions test points the
 * SDK config at a MockWebServer and restores it in a finally block.
 */
package com.evmetia.medinav3.profile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.FavoritesManager;
import com.evmetia.medinav3.map.EditRouteActivity;
import com.evmetia.medinav3.map.MapRouteActivity;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.IndoorPositioning;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileAndRoutesTest {
    /**
     * Place with map id R101 on map 1 of venue 3029, reloaded in setUp before every test so that
     * no test sees another's copy.
     */
    private Place radiology;

    @Before
    public void setUp() throws Exception {
        // The order matters: the SDK is reset, the favourites singleton is cleared, and the
        // licence-gated start runs last, so the MapDao lookup below sees freshly started data.
        TestSdk.reset();
        // Sets the static field named instance on FavoritesManager to null by reflection, so
        // favourites held by the singleton in an earlier test of this JVM do not leak into this
        // one.
        Field instance = FavoritesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestSdk.startBehindTheLicenceCheck();
        radiology = new MapDao(3029).getPlaceInVenueByMapId(1, "R101");
    }

    /**
     * Builds a BaseProfileActivity for the place in inside map mode, runs it to the visible state,
     * then advances the main looper's clock by one second so delayed tasks posted during setup,
     * such as map loading, have run before any assertion.
     */
    private static BaseProfileActivity profile(Place place) {
        BaseProfileActivity activity = Robolectric.buildActivity(BaseProfileActivity.class,
                new Intent().putExtra("place", place).putExtra("mapMode", "inside")).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Reads a TextView's text by id and throws ClassCastException if the view under that id is not
     * a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts LocationKit and feeds it an outdoor reading. The provider name "gps" and the current
     * timestamp are set so the reading is not left with default values for either.
     */
    private static void outdoorFix(double latitude, double longitude) {
        LocationKit.start(App.get());
        LocationCoordinate gps = new LocationCoordinate(latitude, longitude);
        gps.setProviderName("gps");
        gps.setTime(System.currentTimeMillis());
        IndoorPositioning.deliver(gps);
    }

    @Test
    public void theProfileShowsItsSectionsInConfiguredOrderAndThePlaceOnTheMap() {
        // Checks the header texts, the order of the container's child sections, the recommended
        // parking, and the map state for the place.
        BaseProfileActivity activity = profile(radiology);
        assertEquals("Radiology", text(activity, R.id.txtPlaceProfileTitle));
        assertEquals("UCI Medical Center", text(activity, R.id.txtPlaceProfileSubtitle));
        assertEquals("Douglas Hospital - 1", text(activity, R.id.txtPlaceProfileAddress));
        // The section order is read from the children's ids in layout order, so a section that is
        // hidden but still attached would still appear in this list.
        LinearLayout container = activity.findViewById(R.id.layoutPlaceProfileContainer);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            order.add(container.getChildAt(i).getId());
        }
        assertEquals(List.of(R.id.layoutPlaceProfileHeader, R.id.layoutPlaceProfileDescription, R.id.layoutPlaceProfileOptions,
                R.id.layoutPlaceProfileRecommendedParking), order);
        assertEquals("Selected parking", text(activity, R.id.txtPlaceProfileRecommendedParking));
        assertEquals("Parking Structure 3 - Level 1", text(activity, R.id.txtPlaceProfileParkingGarage));

        // If several markers use the "pin" image, the loop keeps the last one it finds. A null
        // result fails the assertNotNull below.
        Marker pin = null;
        for (Marker marker : activity.getMapFragment().getInsideMap().getMarkers().keySet()) {
            if ("pin".equals(marker.getImageName())) {
                pin = marker;
            }
        }
        assertNotNull(pin);
        // The marker map's value for the pin must be 3; the test does not say what the value
        // means.
        assertEquals(3, (int) activity.getMapFragment().getInsideMap().getMarkers().get(pin));
        // The camera is allowed to be up to 0.5 units off the place's x coordinate, which leaves
        // room for rounding when the map centres.
        assertEquals(radiology.getLocation().getX(), activity.getMapFragment().getInsideMap().getCameraPosition().getX(), 0.5);

        // Copy of the place built with the same id, venue, floor, map, type, location and config,
        // and with null in the other fields. The camera must still centre on its location, so
        // centring needs only those fields.
        Place indoorOnly = new Place(radiology.getId(), radiology.getVenueID(), radiology.getFloorID(), radiology.getMapID(), "Radiology",
                radiology.getLocationType(), true, radiology.getLocation(), null, null, radiology.getConfig(), null);
        assertEquals(radiology.getLocation().getX(), profile(indoorOnly).getMapFragment().getInsideMap().getCameraPosition().getX(), 0.5);
    }

    @Test
    public void directionsFromOutsideGoThroughParkingAndRegistrationToTheRouteScreen() {
        // A reading outside the venue is delivered before the profile is built, so the directions
        // button plans from outdoors.
        outdoorFix(33.7800, -117.8800);
        BaseProfileActivity activity = profile(radiology);
        activity.findViewById(R.id.btnPlaceProfileDirections).performClick();
        // The click starts MapRouteActivity directly, without an intermediate screen, and carries
        // the built route in the "route" extra.
        Intent routeScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapRouteActivity.class.getName(), routeScreen.getComponent().getClassName());
        RouteEx route = (RouteEx) routeScreen.getSerializableExtra("route");
        List<RouteLeg> legs = route.getLegList();
        // Three legs: an outdoor leg, then one from garage GAR-P1 to REG, then one ending at R101.
        // The parking stop and registration are both inserted between the outdoor start and the
        // place.
        assertEquals(3, legs.size());
        assertEquals(RouteLeg.OUTDOOR, legs.get(0).getCampusId());
        assertEquals("GAR-P1", legs.get(1).getStartMapId());
        assertEquals("REG", legs.get(1).getDestinationMapId());
        assertEquals("R101", legs.get(2).getDestinationMapId());
        // The route spans outdoor and indoor maps, so the mode passed on is "both" instead of the
        // "inside" the profile was opened with.
        assertEquals("both", routeScreen.getStringExtra("mapMode"));
        assertEquals("Radiology", routeScreen.getStringExtra("profileName"));
    }

    @Test
    public void aUserAlreadyAtThePlaceIsToldSo() {
        // The reading is the place's own location, marked as inside, so the user is at the
        // destination when directions are asked.
        LocationKit.start(App.get());
        LocationCoordinate here = new LocationCoordinate(radiology.getLocation());
        here.setInside(true);
        IndoorPositioning.deliver(here);
        BaseProfileActivity activity = profile(radiology);
        activity.findViewById(R.id.btnPlaceProfileDirections).performClick();
        assertEquals("You are already near Radiology. Please try another location", ShadowToast.getTextOfLatestToast());
        // No route screen is started; the user gets only the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsOpenTheWebsiteToggleFavouritesAndThePanel() {
        BaseProfileActivity activity = profile(radiology);
        // The phone and website come from the place's data; tapping the website opens a web view
        // fragment instead of starting an activity.
        assertEquals("714-555-0101", text(activity, R.id.txtPlaceProfilePhone));
        activity.findViewById(R.id.txtPlaceProfileWebsite).performClick();
        shadowOf(getMainLooper()).idle();
        // The URL reaches the fragment through its arguments, and the fragment is found by the tag
        // that BaseClassFactory defines.
        assertEquals("https://www.health-portal.example/radiology", activity.getSupportFragmentManager()
                .findFragmentByTag(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT).getArguments().getString("url"));
        // The web fragment is popped right away so that the following clicks land on the profile
        // views and not on it.
        activity.getSupportFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.togglePlaceProfileAddToFavorites).performClick();
        shadowOf(getMainLooper()).idle();
        // The toggle adds the place, and the first favourite's name must be Radiology; this relies
        // on setUp having cleared the singleton.
        assertTrue(FavoritesManager.getInstance().getFavorites().get(0).getName().equals("Radiology"));
        assertEquals("Saved to favorites", text(activity, R.id.txtPlaceProfileAddToFavorites));
        // The snackbar shown after saving has an action, and that action opens the favourites list
        // in ContainerActivity.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(ContainerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second click on the same toggle removes the favourite and puts the label back to its
        // default text.
        activity.findViewById(R.id.togglePlaceProfileAddToFavorites).performClick();
        assertTrue(FavoritesManager.getInstance().getFavorites().isEmpty());
        assertEquals("Add to favorites", text(activity, R.id.txtPlaceProfileAddToFavorites));

        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingProfilePanel);
        // The panel is forced to COLLAPSED first, so the drag icon click has a known state to move
        // from. Two seconds of looper time let the slide animation finish before the state is
        // read.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        activity.findViewById(R.id.imgPlaceProfileDragIcon).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel.getPanelState());
    }

    @Test
    public void anotherGaragePickedThroughThePlannerReplacesTheRecommendation() {
        BaseProfileActivity activity = profile(radiology);
        // "Other" parking opens a picker for a result with passBack true, so the picker returns a
        // place instead of opening its profile.
        activity.findViewById(R.id.btnPlaceProfileParkingOther).performClick();
        ShadowActivity.IntentForResult planner = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(planner.intent.getBooleanExtra("passBack", false));
        Place p2 = new MapDao(3029).getPlaceInVenueByMapId(1, "GAR-P2");
        // The result is delivered against the same intent the activity started, which is how
        // Robolectric matches it to the request. The chosen garage, GAR-P2, then replaces the
        // recommended one on screen.
        shadowOf(activity).receiveResult(planner.intent, Activity.RESULT_OK, new Intent().putExtra("selectedPlace", p2));
        assertEquals("Parking Structure 3 - Level 2", text(activity, R.id.txtPlaceProfileParkingGarage));
    }

    @Test
    public void theRouteScreenShowsStepsAsksTheDirectionsServiceAndChangesMode() throws Exception {
        // Two identical answers are queued: the first serves the request made when the screen
        // opens, and the second serves the one made after switching to walking.
        MockWebServer server = new MockWebServer();
        String answer = "{\"status\":\"OK\",\"routes\":[{\"bounds\":{\"northeast\":{\"lat\":33.79,\"lng\":-117.88},\"southwest\":{\"lat\":33.78,\"lng\":-117.89}},"
                + "\"legs\":[{\"steps\":[{\"start_location\":{\"lat\":33.78,\"lng\":-117.88},\"end_location\":{\"lat\":33.7872,\"lng\":-117.8907},"
                + "\"html_instructions\":\"Head <b>north</b> to the garage\",\"distance\":{\"value\":900}}]}]}]}";
        server.enqueue(new MockResponse().setBody(answer));
        server.enqueue(new MockResponse().setBody(answer));
        server.start();
        // The directions base URL is taken from CoreKit's config, so pointing it at the mock
        // server keeps all calls local. The finally block below sets it back to null.
        CoreKit.config().put("CONFIG_DIRECTIONS_BASE_URL", server.url("/directions").toString());
        try {
            // Start at an outdoor coordinate, end at the place, with a parking waypoint between.
            // The screen is opened on leg 0, with the map mode the route itself requires.
            RouteBuilder builder = new RouteBuilder();
            builder.addStart(new LocationCoordinate(33.78, -117.88));
            builder.addDestination(radiology);
            builder.addParkingWaypoint();
            RouteEx route = builder.build();
            MapRouteActivity screen = Robolectric.buildActivity(MapRouteActivity.class, new Intent().putExtra("route", route)
                    .putExtra("routeLegIndex", 0).putExtra("mapMode", route.getRequiredMapMode()).putExtra("profileName", "Radiology")).setup().visible().get();
            // The request path must be the server path plus the fixed directions endpoint, which
            // shows that the endpoint is appended to the configured base instead of replacing it.
            assertEquals("/directions/maps/api/directions/json", server.takeRequest(5, TimeUnit.SECONDS).getRequestUrl().encodedPath());
            ViewGroup steps = screen.findViewById(R.id.layoutRouteSteps);
            // The answer arrives on a background thread, so real time must pass. This polls up to
            // 100 times with 50 ms sleeps, about five seconds in all, and idles the looper each
            // time so posted UI updates run, until the first step shows the instruction with its
            // HTML tags removed.
            for (int i = 0; i < 100 && !"Head north to the garage".equals(((TextView) steps.getChildAt(0).findViewById(R.id.txtRouteStep)).getText().toString()); i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            // The title's format is leg number over leg count, then the area, then the travel
            // mode; this route has two legs.
            assertEquals("1/2  Outdoor · driving", text(screen, R.id.txtRouteLegTitle));

            RecyclerView options = screen.findViewById(R.id.recyclerRouteOptions);
            // The option in adapter position 0 switches the leg to walking. That updates the title
            // and sends a second request whose path carries mode=walking.
            options.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals("1/2  Outdoor · walking", text(screen, R.id.txtRouteLegTitle));
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("mode=walking"));

            // Moving to the next leg keeps the walking mode. The indoor leg's second step row must
            // be the floor change.
            screen.findViewById(R.id.btnRouteNextLeg).performClick();
            assertEquals("2/2  UCI Medical Center · walking", text(screen, R.id.txtRouteLegTitle));
            assertEquals("Go up to Floor 1", ((TextView) steps.getChildAt(1).findViewById(R.id.txtRouteStep)).getText().toString());

            // The option in adapter position 3 opens EditRouteActivity for a result, so the edited
            // route comes back to this screen.
            options.findViewHolderForAdapterPosition(3).itemView.performClick();
            assertEquals(EditRouteActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        } finally {
            // Runs even when an assertion fails, so later tests do not send directions requests to
            // a server that has been shut down.
            CoreKit.config().put("CONFIG_DIRECTIONS_BASE_URL", null);
            server.shutdown();
        }
    }

    @Test
    public void editRoutePicksPlacesThroughSearchReversesAndReturnsTheNewRoute() {
        // A route from the CAFE place to R101, with no parking waypoint, is passed to the editor.
        RouteBuilder builder = new RouteBuilder();
        builder.addStart(new MapDao(3029).getPlaceInVenueByMapId(1, "CAFE"));
        builder.addDestination(radiology);
        EditRouteActivity edit = Robolectric.buildActivity(EditRouteActivity.class, new Intent().putExtra("route", builder.build())).setup().visible().get();
        assertEquals("Cafeteria", text(edit, R.id.txtEditRouteStart));
        assertEquals("Radiology", text(edit, R.id.txtEditRouteDestination));

        // Tapping the destination opens search for a result with passBack true. The returned
        // place, C201, replaces the destination.
        edit.findViewById(R.id.txtEditRouteDestination).performClick();
        ShadowActivity.IntentForResult search = shadowOf(edit).getNextStartedActivityForResult();
        assertTrue(search.intent.getBooleanExtra("passBack", false));
        shadowOf(edit).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedPlace", new MapDao(3029).getPlaceInVenueByMapId(1, "C201")));
        assertEquals("Cardiology", text(edit, R.id.txtEditRouteDestination));
        // Reverse swaps the two ends, so C201 becomes the start. The mode is set to walking before
        // Go.
        edit.findViewById(R.id.btnEditRouteReverse).performClick();
        assertEquals("Cardiology", text(edit, R.id.txtEditRouteStart));
        edit.findViewById(R.id.btnEditRouteModeWalk).performClick();

        edit.findViewById(R.id.btnEditRouteGo).performClick();
        // Go ends the editor with RESULT_OK and the rebuilt route. Its first leg starts at C201
        // and its last leg ends at CAFE, so the reversal is carried into the legs and not only the
        // labels.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        RouteEx route = (RouteEx) shadowOf(edit).getResultIntent().getSerializableExtra("route");
        assertEquals("C201", route.getLegList().get(0).getStartMapId());
        assertEquals("CAFE", route.getLegList().get(route.getLegList().size() - 1).getDestinationMapId());

        // a staff start moves to the end with its label
        EditRouteActivity withStaff = Robolectric.buildActivity(EditRouteActivity.class, new Intent().putExtra("route", builder.build())).setup().get();
        // Here the start is replaced by a staff member returned from search. After the reverse,
        // the destination label is the staff member's full profile name.
        withStaff.findViewById(R.id.txtEditRouteStart).performClick();
        shadowOf(withStaff).receiveResult(shadowOf(withStaff).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedPlace", new StaffDao().getStaffByVenueAndId(1, 1)));
        withStaff.findViewById(R.id.btnEditRouteReverse).performClick();
        assertEquals("Jane Okafor, MD, Cardiology", text(withStaff, R.id.txtEditRouteDestination));
        withStaff.findViewById(R.id.btnEditRouteGo).performClick();
        RouteEx reversed = (RouteEx) shadowOf(withStaff).getResultIntent().getSerializableExtra("route");
        // The reversed route's legs run from R101 to C201, the staff member's map id, so the staff
        // entry is routed through its place.
        assertEquals("R101", reversed.getLegList().get(0).getStartMapId());
        assertEquals("C201", reversed.getLegList().get(reversed.getLegList().size() - 1).getDestinationMapId());
        // A builder given no start and no destination returns null from build instead of an empty
        // route.
        assertNull(new RouteBuilder().build());
    }
}
