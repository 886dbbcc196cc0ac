/*
 * Drives the appointment arrival screen through its permission and device-state paths on several
 * Android versions. Each test calls open, which fakes the version, signs in with a feature set,
 * opens the screen from the home menu and keeps it in the arrival field for the view helpers.
 * Permission prompts are answered by granting on the shadow application and then calling
 * onRequestPermissionsResult. Trips to the system settings page are answered by
 * returnFromAppSettings. tearDown puts the real version back and ends the session, so the next
 * test starts signed out.
 */
package epic.mychart.android.library.location;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmetia.sdk.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.TestPortal;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.location.arrival.AppointmentArrivalActivity;
import epic.mychart.android.library.springboard.HomePageActivity;
import epic.mychart.android.library.utilities.ArrivalSettings;

/**
 * The arrival screen opened from the home page. The fragment's branches for SDK 28, 29, 30 and 33
 * are taken by setting Build.VERSION.SDK_INT on the SDK 35 runtime, which runs on every machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentArrivalTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow decides whether device location reads as on, and it counts the listeners
     * registered once arrival is enabled.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Read before any test changes the field, so tearDown can restore it and the last test can run
     * with the real value.
     */
    private final int realSdk = Build.VERSION.SDK_INT;
    /**
     * Set by open. Every view helper reads from it, so open must run first.
     */
    private AppointmentArrivalActivity arrival;

    @Before
    public void setUp() {
        TestSdk.reset();
        // Every test starts with device location on and Bluetooth off; a test that needs other
        // values changes them before open.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field, so without this the faked value would outlive the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        MyChartApplicationComponent.get().endSession();
    }

    private void open(int sdk, String... features) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // The features decide which cards the screen shows; the tests below use only LOCATION and
        // BLUETOOTH_ARRIVAL.
        TestPortal.signIn("Pat", 2, features);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.wp_homepage_menu)).performItemClick(null, 2, 2);
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        arrival = Robolectric.buildActivity(AppointmentArrivalActivity.class, started).setup().get();
    }

    private View view(int id) {
        return arrival.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) arrival.findViewById(id)).getText().toString();
    }

    /**
     * Grants go to the shadow application, so the screen's next permission check sees them.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * Checks that the location button opened this app's details page in system settings, then
     * comes back with RESULT_CANCELED because that page returns no result. Idling the main looper
     * lets the screen react before the caller asserts.
     */
    private void returnFromAppSettings() {
        ShadowActivity.IntentForResult settings = shadowOf(arrival).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        shadowOf(arrival).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
    }

    private String latestDialogMessage() {
        // Fails unless the newest dialog is still showing, then returns its message text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void atSdk28BluetoothAndTheLocationPermissionLeadToEnable() {
        open(28, "LOCATION", "BLUETOOTH_ARRIVAL");
        assertEquals("Appointment arrival", arrival.getTitle().toString());
        assertTrue(text(R.id.wp_instructions_text_view).startsWith("Let us tell your care team"));
        // Enable starts disabled, and its content description names everything that is still off.
        assertFalse(view(R.id.wp_enable_button).isEnabled());
        assertEquals("Enable. Turn on location and Bluetooth first.", view(R.id.wp_enable_button).getContentDescription().toString());

        view(R.id.wp_turn_on_bluetooth_button).performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(arrival).getNextStartedActivity().getAction());
        // Sends the system's Bluetooth state change with STATE_ON; the screen reacts only once the
        // main looper idles.
        arrival.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.wp_bluetooth_confirmation_view).getVisibility());
        assertEquals(View.GONE, view(R.id.wp_turn_on_bluetooth_button).getVisibility());
        // With Bluetooth confirmed, the description drops it and names only location.
        assertEquals("Enable. Turn on location first.", view(R.id.wp_enable_button).getContentDescription().toString());

        assertEquals("Turn on location", text(R.id.wp_turn_on_location_button));
        view(R.id.wp_turn_on_location_button).performClick();
        // At 28 only fine location is requested.
        ShadowActivity.PermissionsRequest request = shadowOf(arrival).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand after the grant, in the order the system would deliver
        // it. Enable turns on once both cards are confirmed.
        arrival.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, view(R.id.wp_location_confirmation_view).getVisibility());
        assertEquals("Location is on.", text(R.id.wp_location_confirmation_text_view));
        assertTrue(view(R.id.wp_enable_button).isEnabled());

        // Collects local broadcasts with this action so the test can count how often the setting
        // change is announced.
        List<Intent> changes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent);
            }
        }, new IntentFilter("APPOINTMENT_ARRIVAL_SETTING_CHANGED"));
        // Enable turns the setting on and announces it exactly once. It also registers one
        // passive-provider location listener and finishes with RESULT_OK.
        view(R.id.wp_enable_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(ArrivalSettings.isArrivalEnabled());
        assertEquals(1, changes.size());
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
        assertTrue(arrival.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(arrival).getResultCode());
    }

    @Test
    public void atSdk29BothLocationsAreAskedForARefusalExplainsAndDeclineCancels() {
        open(29, "LOCATION");
        // Without BLUETOOTH_ARRIVAL the Bluetooth card is hidden, and location alone decides
        // whether enable is allowed.
        assertEquals(View.GONE, view(R.id.wp_bluetooth_card).getVisibility());
        assertEquals("Turn on location", text(R.id.wp_turn_on_location_button));
        // At 29 the confirmation text already names Allow all the time before anything is granted.
        assertEquals("Location is set to Allow all the time.", text(R.id.wp_location_confirmation_text_view));

        view(R.id.wp_turn_on_location_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(arrival).getLastRequestedPermission();
        // At 29, fine and background location are requested together in one prompt.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                request.requestedPermissions);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Background location is refused here, which brings up the dialog that points to the app's
        // settings.
        arrival.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Location is off for this app. Turn it on in the app's settings.", latestDialogMessage());
        // fine location alone: the card asks for the background one
        assertEquals(View.VISIBLE, view(R.id.wp_location_always_permission_warning_container).getVisibility());
        assertEquals("Choose Allow all the time", text(R.id.wp_turn_on_location_button));
        assertFalse(view(R.id.wp_enable_button).isEnabled());
        assertEquals("Enable. Turn on location first.", view(R.id.wp_enable_button).getContentDescription().toString());

        // Decline finishes with RESULT_CANCELED and leaves arrival off.
        view(R.id.wp_decline_button).performClick();
        assertTrue(arrival.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(arrival).getResultCode());
        assertFalse(ArrivalSettings.isArrivalEnabled());
    }

    @Test
    public void atSdk30TheAppSettingsPageGrantsLocationThenDeviceLocationIsChecked() {
        // Bluetooth starts on so that only location is in the way. Device location is off, to show
        // that the permission alone is not enough.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(locationManager).setLocationEnabled(false);
        open(30, "LOCATION", "BLUETOOTH_ARRIVAL");
        assertEquals(View.VISIBLE, view(R.id.wp_bluetooth_confirmation_view).getVisibility());
        assertEquals("Turn on location", text(R.id.wp_turn_on_location_button));

        // At 30 the location button opens the app settings page instead of a permission prompt.
        // Both permissions are granted before the return.
        view(R.id.wp_turn_on_location_button).performClick();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        returnFromAppSettings();
        // device location is off: the card still asks
        assertEquals(View.VISIBLE, view(R.id.wp_turn_on_location_button).getVisibility());
        assertEquals("Enable. Turn on location first.", view(R.id.wp_enable_button).getContentDescription().toString());

        // Once device location is on, another tap re-checks, and the card shows its confirmation
        // and unlocks enable.
        shadowOf(locationManager).setLocationEnabled(true);
        view(R.id.wp_turn_on_location_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.wp_location_confirmation_view).getVisibility());
        assertTrue(view(R.id.wp_enable_button).isEnabled());
    }

    @Test
    public void atSdk33TheWarningNamesWhatTheSettingsStillLack() {
        // At 33, before any grant, the instruction asks for both Allow all the time and precise
        // location, and the button reads Open settings.
        open(33, "LOCATION");
        assertEquals(View.VISIBLE, view(R.id.wp_location_always_permission_instruction_view).getVisibility());
        assertTrue(text(R.id.wp_location_always_permission_instruction_view).contains("choose Allow all the time and turn on precise"));
        assertEquals("Open settings", text(R.id.wp_turn_on_location_button));
        assertEquals(View.GONE, view(R.id.wp_location_always_permission_warning_container).getVisibility());

        view(R.id.wp_turn_on_location_button).performClick();
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With only fine location granted, the instruction gives way to the warning that location
        // is allowed only while the app is in use.
        returnFromAppSettings();
        assertEquals(View.GONE, view(R.id.wp_location_always_permission_instruction_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.wp_location_always_permission_warning_container).getVisibility());
        assertEquals("Location is set to Allow only while using the app. Arrival needs it at all times.",
                text(R.id.wp_location_always_permission_warning_message));
        assertEquals("Choose Allow all the time", text(R.id.wp_turn_on_location_button));
        assertEquals("Location is on.", text(R.id.wp_location_confirmation_text_view));

        // Learn more opens a dialog about choosing Allow all the time and precise location; the
        // looper is idled so the dialog shows.
        view(R.id.wp_location_learn_more_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(latestDialogMessage().startsWith("Choose Allow all the time and precise location so that MyUCIHealth can notice"));
    }

    @Test
    public void anAccountThatDoesNotUseLocationKeepsLocationOff() {
        // Permissions are granted before open and the real version is used, so only the missing
        // LOCATION feature keeps location off. The button still shows, a tap explains why, and
        // enable stays disabled.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        open(realSdk);
        assertEquals(View.VISIBLE, view(R.id.wp_turn_on_location_button).getVisibility());
        view(R.id.wp_turn_on_location_button).performClick();
        assertEquals("Your account does not use location.", latestDialogMessage());
        assertFalse(view(R.id.wp_enable_button).isEnabled());
    }
}
