/*
 * Drives the map fragment that the drawer activity shows for its map target, through Robolectric
 * on a simulated main looper. Each test starts from setUp: the SDK is reset and started past the
 * licence check, campus 1 is registered with the alert manager, and the drawer is launched and
 * switched to the map target. The inside-map fragment is then found by that target's tag, and the
 * mixed map is taken from it. One test sends a directions request to a local mock server, checks
 * the exact query and the parsed reply, and then feeds failing results to the outdoor-leg display.
 * The other tests check maneuver icons and the camera viewpoint stack.
 */
package com.evmetia.medinav3.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.main.MainInsideMapFragment;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MixedMapTest {
    /**
     * Replaced in every setUp, so no test sees camera or route state left by another.
     */
    private MixedMapFragment mixed;

    @Before
    public void setUp() {
        TestSdk.reset();
        TestSdk.startBehindTheLicenceCheck();
        AlertMessageManager.getInstance().addCampus(1);
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().visible().get();
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_MAP, true);
        // Gives queued main-thread work one simulated second to run, so the map target's fragment
        // is in place before the lookup by tag below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mixed = ((MainInsideMapFragment) drawer.getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TARGET_MAP)).getMapFragment();
    }

    @Test
    public void anOutdoorLegIsAskedOfTheDirectionsServiceAndItsStatusChecked() throws Exception {
        MockWebServer server = new MockWebServer();
        // One route with one leg of two steps whose end points chain start, waypoint and
        // destination, so the assertions below expect three route points: 33.78, then 33.785, then
        // 33.79 as the last latitude.
        server.enqueue(new MockResponse().setBody("{\"status\":\"OK\",\"routes\":[{\"bounds\":{\"northeast\":{\"lat\":33.79,\"lng\":-117.88},"
                + "\"southwest\":{\"lat\":33.78,\"lng\":-117.89}},\"legs\":[{\"steps\":[{\"start_location\":{\"lat\":33.78,\"lng\":-117.88},"
                + "\"end_location\":{\"lat\":33.785,\"lng\":-117.885}},{\"start_location\":{\"lat\":33.785,\"lng\":-117.885},"
                + "\"end_location\":{\"lat\":33.79,\"lng\":-117.89}}]}]}]}"));
        server.start();
        // The helper builds its request on this base URL; the finally block puts null back so
        // later tests do not reach the stopped server.
        CoreKit.config().put("CONFIG_DIRECTIONS_BASE_URL", server.url("/directions").toString());
        try {
            GoogleDirectionHelper.DirectionRequest request = new GoogleDirectionHelper.DirectionRequest("test-key");
            request.setStart(new LocationCoordinate(33.78, -117.88));
            request.setDestination(new LocationCoordinate(33.79, -117.89));
            request.setMode("walking");
            Location stop = new Location("test");
            stop.setLatitude(33.785);
            stop.setLongitude(-117.885);
            request.setWayPoints(new ArrayList<>(Collections.singletonList(stop)));
            // A one-element array lets the anonymous listener hand the result out, because locals
            // captured by an inner class must be effectively final.
            final GoogleDirectionHelper.DirectionResult[] answer = {null};
            new GoogleDirectionHelper().getDirections(request, new GoogleDirectionHelper.OnDirectionResponseListener() {
                public void onStart() {
                }

                public void onResponse(GoogleDirectionHelper.DirectionResult result) {
                    answer[0] = result;
                }
            });
            // Waits up to five seconds for the request. The path shows each coordinate printed
            // with seven decimals and its comma encoded as %2C, and the mock prefix /directions
            // kept in front of the API path.
            RecordedRequest asked = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/directions/maps/api/directions/json?origin=33.7800000%2C-117.8800000&destination=33.7900000%2C-117.8900000"
                    + "&mode=walking&waypoints=33.7850000%2C-117.8850000&key=test-key", asked.getPath());
            // The reply arrives off the test thread: up to 100 polls of 50 ms, about five seconds
            // in all, each idling the main looper so a callback posted there can run.
            for (int i = 0; i < 100 && answer[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idle();
            }
            assertEquals(1, answer[0].getRouteLegs().size());
            assertEquals(3, answer[0].getRoutePoints().get(0).size());
            assertEquals(33.79, answer[0].getRoutePoints().get(0).get(2).getLatitude(), 1e-9);
        } finally {
            CoreKit.config().put("CONFIG_DIRECTIONS_BASE_URL", null);
            server.shutdown();
        }

        // With the server gone, hand-built results reach the display. A non-OK status returns
        // false and toasts the error with the status appended. OK with an empty routes array
        // toasts "No routes available". A null result also returns false.
        assertFalse(mixed.outsideMapLegDisplayDirectionResult(new GoogleDirectionHelper.DirectionResult("{\"status\":\"ZERO_RESULTS\"}"), false));
        assertEquals("There was an error calculating the route. ZERO_RESULTS", ShadowToast.getTextOfLatestToast());
        assertFalse(mixed.outsideMapLegDisplayDirectionResult(new GoogleDirectionHelper.DirectionResult("{\"status\":\"OK\",\"routes\":[]}"), false));
        assertEquals("No routes available", ShadowToast.getTextOfLatestToast());
        assertFalse(mixed.outsideMapLegDisplayDirectionResult(null, false));
    }

    @Test
    public void everyManeuverHasAnIcon() {
        // A layer change falls back to the go-straight icon and a waypoint change to the end icon.
        // The loop then fails, naming the constant, for any maneuver whose icon id is 0.
        assertEquals(R.drawable.transit_instruction_turn_left, mixed.insideMapGetManeuverIcon(new RouteStep(ManeuverTypeEnum.TURN_LEFT, "", null, 0)));
        assertEquals(R.drawable.transit_instruction_go_straight, mixed.insideMapGetManeuverIcon(new RouteStep(ManeuverTypeEnum.CHANGE_LAYER, "", null, 0)));
        assertEquals(R.drawable.transit_instruction_end, mixed.insideMapGetManeuverIcon(new RouteStep(ManeuverTypeEnum.CHANGE_WAYPOINT, "", null, 0)));
        for (ManeuverTypeEnum maneuver : ManeuverTypeEnum.values()) {
            assertTrue(maneuver.name(), mixed.insideMapGetManeuverIcon(new RouteStep(maneuver, "", null, 0)) != 0);
        }
    }

    @Test
    public void theCameraStackRestoresViewpoints() {
        mixed.getInsideMap().setCamera(10, 20, 30, -45, 90);
        mixed.pushCameraViewpoint();
        mixed.getInsideMap().setCamera(1, 2, 3, -10, 0);
        // A pop restores the pushed position, pitch and heading. A second pop with nothing left on
        // the stack must not throw and leaves the camera where it is; x stays at 10.
        mixed.popCameraViewpoint();
        assertEquals(10, mixed.getInsideMap().getCameraPosition().getX(), 1e-9);
        assertEquals(-45, mixed.getInsideMap().getCameraPitch(), 1e-9);
        assertEquals(90, mixed.getInsideMap().getCameraHeading(), 1e-9);
        mixed.popCameraViewpoint();
        assertEquals(10, mixed.getInsideMap().getCameraPosition().getX(), 1e-9);
        // In this setup the mixed map has no outdoor map.
        assertNull(mixed.getOutsideMap());
    }
}
