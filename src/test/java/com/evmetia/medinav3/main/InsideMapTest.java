/*
 * Drives the inside map screen under Robolectric. setUp registers fake motion sensors and passes
 * the licence check. It then marks campus 1's alert as seen, opens MainDrawerActivity on the map
 * target and idles the main looper so the map load finishes. The tests then check the opening
 * camera and markers, the floor picker, how positioning fixes move the blue dot and the camera
 * until the map is touched, the zone alert banners and the compass. The helpers reach the
 * IndoorMapManager behind the fragment and find the blue dot by its image name.
 */
package com.evmetia.medinav3.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.Compass;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.IndoorPositioning;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsideMapTest {
    /**
     * The activity and its map fragment are built fresh in setUp for every test.
     */
    private MainDrawerActivity drawer;
    private MainInsideMapFragment map;

    @Before
    public void setUp() {
        TestSdk.reset();
        // Accelerometer and magnetic sensors are added before the activity is built, so the
        // compass the screen creates has sensors to register on. The compass test later looks for
        // that listener on this same manager.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        TestSdk.startBehindTheLicenceCheck();
        // Marks campus 1's alert as already seen, so the one-time alert dialog does not open over
        // the map.
        AlertMessageManager.getInstance().addCampus(1);
        drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().visible().get();
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_MAP, true);
        // A full second of looper time lets the deferred map load and camera setup finish before
        // any assertion runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fragments are tagged with their target name, so the map fragment is found under
        // TARGET_MAP.
        map = (MainInsideMapFragment) drawer.getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TARGET_MAP);
    }

    private IndoorMapManager manager() {
        return map.getMapFragment().getInsideMap();
    }

    /**
     * Builds a fix in map coordinates (x, y and layer index) rather than geographic ones, flagged
     * as inside. The provider name matters: theBlueDotFollowsFixesUntilTheMapIsTouched shows that
     * a network fix is not applied.
     */
    private static LocationCoordinate beacon(double x, double y, int layer, String provider) {
        LocationCoordinate fix = new LocationCoordinate();
        fix.setUsingGeoCoordinates(false);
        fix.setX(x);
        fix.setY(y);
        fix.setLayerIndex(layer);
        fix.setInside(true);
        fix.setProviderName(provider);
        return fix;
    }

    /**
     * Returns the first marker drawn with the blue dot image, or null when none is placed. Callers
     * assume the dot exists once a fix has been accepted.
     */
    private Marker blueDot() {
        for (Marker marker : manager().getMarkers().keySet()) {
            if ("nav_route_blue_dot".equals(marker.getImageName())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Sends only an ACTION_DOWN at (10, 10) into the inside map view, and that alone is expected
     * to count as a user touch.
     */
    private void touchMap() {
        long now = SystemClock.uptimeMillis();
        map.getMapFragment().getInsideMapFragment().getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void theMapOpensOnTheDefaultFloorAndCameraWithPoiMarkers() {
        assertTrue(map.getMapFragment().insideIsMapReady());
        // The default floor is layer 3, which the floor button labels "1". The camera's x,
        // altitude and -60 pitch come from that floor's viewpoint.
        assertEquals(3, manager().getCameraLayer());
        assertEquals(75.0, manager().getCameraPosition().getX(), 0.001);
        assertEquals(90.0, manager().getCameraPosition().getAltitude(), 0.001);
        assertEquals(-60.0, manager().getCameraPitch(), 0.001);
        assertEquals("1", ((Button) drawer.findViewById(R.id.buttonMapSelectFloor)).getText().toString());
        assertEquals("Douglas Hospital", ((TextView) drawer.findViewById(R.id.txtMapBuildingBanner)).getText().toString());
        // Twelve markers are placed for the default view, and place names are looked up by map ID.
        assertEquals(12, manager().getMarkers().size());
        assertEquals("Radiology", manager().getPlaceName("R101"));
        assertEquals("Map & Directions", drawer.getSupportActionBar().getTitle().toString());

        // a load that ends after its screen has gone is dropped
        MixedMapFragment gone = new MixedMapFragment();
        gone.onMapLoaded();
        // A fragment that was never attached must not report the map as ready after onMapLoaded.
        assertFalse(gone.insideIsMapReady());
    }

    @Test
    public void aDefaultFloorMatchingNoFloorStillGetsItsViewpoint() throws Exception {
        // Reflection sets the private defaultFloorMapId to F9, an ID that no floor has. F9 is also
        // given F2's viewpoint.
        Field defaultFloor = UiConfigMap.class.getDeclaredField("defaultFloorMapId");
        defaultFloor.setAccessible(true);
        defaultFloor.set(App.ui().getMap(), "F9");
        App.ui().getMap().getDefaultFloorViews().put("F9", App.ui().getMap().getDefaultFloorViews().get("F2"));
        // A new activity is built because the first one already read the map configuration during
        // setUp.
        MainDrawerActivity other = Robolectric.buildActivity(MainDrawerActivity.class).setup().visible().get();
        other.triggerTargetAction(MainDrawerActivity.TARGET_MAP, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainInsideMapFragment otherMap = (MainInsideMapFragment) other.getSupportFragmentManager().findFragmentByTag(MainDrawerActivity.TARGET_MAP);
        // A y of 150 is F2's viewpoint, the same value the floor picker test sees after choosing
        // layer 4. The viewpoint is therefore applied even though no floor matches F9.
        assertEquals(150.0, otherMap.getMapFragment().getInsideMap().getCameraPosition().getY(), 0.001);
    }

    @Test
    public void theFloorPickerMovesToTheFloorAndNamesTheBuilding() {
        drawer.findViewById(R.id.buttonMapSelectFloor).performClick();
        RecyclerView floors = drawer.findViewById(R.id.recyclerFloorList);
        // Idling lets the RecyclerView lay out, so that view holders exist for the clicks below.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, floors.getVisibility());
        assertEquals(5, floors.getAdapter().getItemCount());
        // Position 4 is layer 4, labelled "2". Picking it moves the camera to that floor's
        // viewpoint and hides the list again.
        floors.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, manager().getCameraLayer());
        assertEquals(150.0, manager().getCameraPosition().getY(), 0.001);
        assertEquals("2", ((Button) drawer.findViewById(R.id.buttonMapSelectFloor)).getText().toString());
        assertEquals(View.GONE, floors.getVisibility());

        drawer.findViewById(R.id.buttonMapSelectFloor).performClick();
        shadowOf(getMainLooper()).idle();
        // Positions 1 and 0 belong to other buildings, so the banner shows each building's own
        // name in turn.
        floors.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Parking Structure 3", ((TextView) drawer.findViewById(R.id.txtMapBuildingBanner)).getText().toString());
        drawer.findViewById(R.id.buttonMapSelectFloor).performClick();
        shadowOf(getMainLooper()).idle();
        floors.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("UCI Health - UCI Medical Center", ((TextView) drawer.findViewById(R.id.txtMapBuildingBanner)).getText().toString());
    }

    @Test
    public void theBlueDotFollowsFixesUntilTheMapIsTouched() {
        // The first beacon fix places the blue dot. While the camera is following, it centres on
        // the fix with a steeper -70 pitch.
        IndoorPositioning.deliver(beacon(70, 120, 3, "beacon"));
        assertEquals(70.0, blueDot().getLocation().getX(), 0.001);
        assertEquals(70.0, manager().getCameraPosition().getX(), 0.001);
        assertEquals(-70.0, manager().getCameraPitch(), 0.001);

        IndoorPositioning.deliver(beacon(80, 120, 3, "beacon"));
        assertEquals(80.0, manager().getCameraPosition().getX(), 0.001);
        // The dot stays at x 80, so a network-provider fix is not applied while the user is
        // inside.
        IndoorPositioning.deliver(beacon(90, 90, 3, "network"));
        assertEquals(80.0, blueDot().getLocation().getX(), 0.001);

        // After a touch the camera stops following. The recenter button appears, and later fixes
        // move only the dot.
        touchMap();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.layoutMapReCenter).getVisibility());
        IndoorPositioning.deliver(beacon(95, 120, 3, "beacon"));
        assertEquals(95.0, blueDot().getLocation().getX(), 0.001);
        assertEquals(80.0, manager().getCameraPosition().getX(), 0.001);
        // Recenter brings the camera back to the latest fix at x 95 and hides the button again.
        drawer.findViewById(R.id.layoutMapReCenter).performClick();
        assertEquals(95.0, manager().getCameraPosition().getX(), 0.001);
        assertEquals(View.GONE, drawer.findViewById(R.id.layoutMapReCenter).getVisibility());
    }

    @Test
    public void aboveTheVenueTheInsideMapStaysWithoutGoogleMaps() {
        // Switches to the whole-venue view before touching the map.
        manager().showVenueView(false);
        touchMap();
        MixedMapFragment mixed = map.getMapFragment();
        // With no outside map available, the touch leaves the inside map visible and the outside
        // container invisible.
        assertFalse(mixed.outsideMapIsAvailable());
        assertTrue(mixed.insideIsMapVisible());
        assertEquals(View.INVISIBLE, mixed.getView().findViewById(R.id.outsideMapContainer).getVisibility());
    }

    @Test
    public void aZoneAlertShowsItsBannerUntilExitOrClose() {
        View banner = drawer.findViewById(R.id.alert_banner_cardview);
        // Entering a region with a message shows the banner with that text, and the matching exit
        // for the same region hides it.
        IndoorPositioning.deliver(new RegionAlert("zone-lobby", true, "Welcome to the main lobby"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Welcome to the main lobby", ((TextView) drawer.findViewById(R.id.alert_banner_textview)).getText().toString());
        IndoorPositioning.deliver(new RegionAlert("zone-lobby", false, null));
        assertEquals(View.GONE, banner.getVisibility());

        // With this config flag on, entering zone-er shows a configured masks message instead of
        // the region's own text. Tapping the banner opens the web view fragment with a policy URL.
        App.config().put("CONFIG_COVID_19_INFO", true);
        IndoorPositioning.deliver(new RegionAlert("zone-er", true, "Emergency"));
        assertEquals("Masks are required in the Emergency Department.", ((TextView) drawer.findViewById(R.id.alert_banner_textview)).getText().toString());
        drawer.findViewById(R.id.alert_banner_textview).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("https://www.health-portal.example/visitor-policy",
                drawer.getSupportFragmentManager().findFragmentByTag(com.evmetia.medinav3.BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT).getArguments().getString("url"));
        // The dismiss button hides the banner without any region exit.
        drawer.findViewById(R.id.dismiss_alert_banner_button).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theCompassGivesTheAzimuthAndLowAccuracyAsksForRecalibration() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        final List<Float> azimuths = new ArrayList<>();
        // A separate Compass built on the application context, fed events by hand below.
        Compass compass = new Compass(RuntimeEnvironment.getApplication());
        compass.setListener(new Compass.CompassListener() {
            public void onAzimuth(float azimuth) {
                azimuths.add(azimuth);
            }

            public void onRecalibrateNeeded(int accuracy) {
            }

            public void onAccuracyChanged(int accuracy) {
            }
        });
        Sensor gravity = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The same pair of readings is repeated 200 times, so any smoothing inside Compass settles
        // on the steady value.
        for (int i = 0; i < 200; i++) {
            compass.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[]{0, 0, 9.81f}).build());
            // Gravity along +z means the device lies flat. The horizontal part of the field, (-30,
            // 0), points along the device's -x axis, so magnetic north is to its left and its y
            // axis faces east, which is 90 degrees. The check allows 1 degree either way.
            compass.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{-30, 0, -40}).build());
        }
        assertEquals(90, azimuths.get(azimuths.size() - 1), 1);

        // Every Compass registered on the sensor manager is told the magnetic sensor has become
        // unreliable. This must set the COMPASS_ALIGNMENT_WARNING flag in App.config.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            if (listener instanceof Compass) {
                listener.onAccuracyChanged(magnetic, SensorManager.SENSOR_STATUS_UNRELIABLE);
            }
        }
        assertTrue(App.config().getBoolean("COMPASS_ALIGNMENT_WARNING", false));
    }
}
