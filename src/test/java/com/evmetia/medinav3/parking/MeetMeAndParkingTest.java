/*
 * Covers meet-me sharing, the name screen, saving the car and the parking planner through
 * Robolectric. setUp resets the SDK, starts it past the licence check and starts the location kit.
 * After that, fixes pushed by deliver reach the screens once the main looper is idled. atPlace
 * turns a place of map 3029, venue 1 into an indoor beacon fix, so the parking screens can tell
 * which garage level the user is on. The tests click buttons, read the intents the activities
 * start and feed back results through shadow activities. Dialogs are read through ShadowDialog's
 * latest dialog.
 */
package com.evmetia.medinav3.parking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.Medinav;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.meetme.MeetMeMainActivity;
import com.evmetia.medinav3.meetme.MeetMeUsernameActivity;
import com.evmetia.medinav3.search.SearchActivity;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.IndoorPositioning;
import com.evmetia.sdk.location.LocationKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeetMeAndParkingTest {
    /**
     * Holds what the deep-link handler receives: the description at index 0 and the link at index
     * 1. JUnit builds a new instance per test, so it starts empty each time.
     */
    private final String[] shared = new String[2];

    @Before
    public void setUp() {
        TestSdk.reset();
        TestSdk.startBehindTheLicenceCheck();
        LocationKit.start(App.get());
    }

    /**
     * Idling after the push lets listeners that were posted to the main thread run before the
     * caller asserts.
     */
    private static void deliver(LocationCoordinate fix) {
        IndoorPositioning.deliver(fix);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Inside and the beacon provider mark the fix as indoor; the coordinates come from the stored
     * place.
     */
    private static LocationCoordinate atPlace(String mapId) {
        Place place = new MapDao(3029).getPlaceInVenueByMapId(1, mapId);
        LocationCoordinate fix = new LocationCoordinate(place.getLocation());
        fix.setInside(true);
        fix.setProviderName("beacon");
        return fix;
    }

    @Test
    public void meetMeSharesTheCurrentLocationOrAPickedPlaceWithAName() {
        // Swaps the app's sharing step for a recorder, so the tests can assert on the text and
        // link that would have been shared.
        Medinav.setAppDeepLinkHandler((activity, description, link) -> {
            shared[0] = description;
            shared[1] = link;
        });
        // An outdoor gps fix, delivered before the activity is built, so the current-location
        // button starts with its left icon.
        LocationCoordinate gps = new LocationCoordinate(33.7879, -117.8899);
        gps.setProviderName("gps");
        deliver(gps);
        MeetMeMainActivity meet = Robolectric.buildActivity(MeetMeMainActivity.class).setup().get();
        Button current = meet.findViewById(R.id.btnMeetMeCurrentLocation);
        assertNotNull(current.getCompoundDrawables()[0]);

        meet.findViewById(R.id.btnMeetMeContinue).performClick();
        ShadowActivity.IntentForResult name = shadowOf(meet).getNextStartedActivityForResult();
        assertEquals(MeetMeUsernameActivity.class.getName(), name.intent.getComponent().getClassName());
        // An empty name gives the plain description. The profile name falls back to "Meet me
        // here", encoded with %20. The fix is written as 33.787900,-117.889900,0.0: six decimals,
        // with altitude 0.0.
        shadowOf(meet).receiveResult(name.intent, Activity.RESULT_OK, new Intent().putExtra("selectedUsername", ""));
        assertEquals("Meet me!", shared[0]);
        assertTrue(shared[1], shared[1].startsWith("https://deeplinks.example/meetme/?app_name=medinav3&device_type=android&type=meetme&venue_map_id=3029&dest_lla=33.787900,-117.889900,0.0"));
        assertTrue(shared[1].endsWith("&profile_name=Meet%20me%20here"));

        // Picking a place opens search with passBack set. The returned selectedPlace becomes the
        // button's label.
        meet.findViewById(R.id.btnMeetMeSelectLocation).performClick();
        ShadowActivity.IntentForResult search = shadowOf(meet).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        assertTrue(search.intent.getBooleanExtra("passBack", false));
        shadowOf(meet).receiveResult(search.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedPlace", new MapDao(3029).getPlaceInVenueByMapId(1, "GIFT")));
        assertEquals("Gift Shop", ((Button) meet.findViewById(R.id.btnMeetMeSelectLocation)).getText().toString());
        // a search that comes back without a place keeps the picked one
        meet.findViewById(R.id.btnMeetMeSelectLocation).performClick();
        shadowOf(meet).receiveResult(shadowOf(meet).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // the link keeps ASCII digits whatever the device's digits
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar"));
        meet.findViewById(R.id.btnMeetMeContinue).performClick();
        name = shadowOf(meet).getNextStartedActivityForResult();
        shadowOf(meet).receiveResult(name.intent, Activity.RESULT_OK, new Intent().putExtra("selectedUsername", "Ana Lee"));
        // With a picked place, the link changes from type meetme with coordinates to type map with
        // the place's map_id. The description becomes "Meet me at" plus the place name. The Arabic
        // default locale still yields the ASCII digits 3029.
        assertEquals("Meet me at Gift Shop", shared[0]);
        assertTrue(shared[1], shared[1].endsWith("type=map&venue_map_id=3029&map_id=GIFT&profile_name=Ana%20Lee"));
        Locale.setDefault(device);
    }

    @Test
    public void theNameScreenLocksOnDoneAndReturnsTheName() {
        MeetMeUsernameActivity screen = Robolectric.buildActivity(MeetMeUsernameActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.editTxtUsername);
        name.setText("Ana Lee");
        // Done locks the field: it stops being focusable and shows an icon at index 2 of its
        // compound drawables, the right slot. A click unlocks both focus flags. Continue returns
        // the text as selectedUsername.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(!name.isFocusable());
        assertNotNull(name.getCompoundDrawables()[2]);
        name.performClick();
        assertTrue(name.isFocusable());
        assertTrue(name.isFocusableInTouchMode());
        screen.findViewById(R.id.btnMeetMeContinue).performClick();
        assertEquals("Ana Lee", shadowOf(screen).getResultIntent().getStringExtra("selectedUsername"));
    }

    @Test
    public void saveMyCarNamesTheGarageConfirmsAndSaves() {
        // The fix goes in before launch, and a simulated second of idling lets the screen fill its
        // welcome, arrival and address texts from the GAR-P1 place.
        deliver(atPlace("GAR-P1"));
        SaveMyCarActivity save = Robolectric.buildActivity(SaveMyCarActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Welcome to UCI Medical Center", ((TextView) save.findViewById(R.id.txtSaveMyCarWelcomeToCampus)).getText().toString());
        assertEquals("You have arrived at Parking Structure 3 - Level 1", ((TextView) save.findViewById(R.id.txtSaveMyCarYouHaveArrived)).getText().toString());
        assertEquals("Parking Structure 3 - Parking Level 1", ((TextView) save.findViewById(R.id.txtSaveMyCarPlaceAddress)).getText().toString());

        // Add photo opens a chooser whose first initial intent is an image capture.
        save.findViewById(R.id.btnSaveMyCarAddPhoto).performClick();
        Intent chooser = shadowOf(save).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

        save.findViewById(R.id.btnSaveMyCarEditLevel).performClick();
        Dialog levels = ShadowDialog.getLatestDialog();
        // The level picker lists three levels.
        assertEquals(3, ((RecyclerView) levels.findViewById(R.id.recyclerParkingSelectionList)).getAdapter().getItemCount());
        levels.dismiss();

        save.findViewById(R.id.btnSaveMyCarSaveLocation).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.txtDialogMessage)).getText().toString().startsWith("You have saved your car in"));
        // Confirming stores GAR-P1 as the saved car, sets RESULT_OK and finishes the screen.
        confirm.findViewById(R.id.btnDialogPositive).performClick();
        assertEquals("GAR-P1", ParkingUtils.getSavedCarPlace().getMapID());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(save.isFinishing());
    }

    @Test
    public void withoutALocationSaveMyCarWaitsForOne() {
        // No fix has been delivered, so the screen opens a wait dialog. The later GAR-P2 fix
        // closes it and fills in Level 2. With fromDirectory set, confirming starts the planner
        // and passes the flag on.
        SaveMyCarActivity save = Robolectric.buildActivity(SaveMyCarActivity.class, new Intent().putExtra("fromDirectory", true)).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals("Please wait, trying to find your location…", ((TextView) wait.findViewById(R.id.txtDialogMessage)).getText().toString());
        deliver(atPlace("GAR-P2"));
        assertTrue(!wait.isShowing());
        assertEquals("You have arrived at Parking Structure 3 - Level 2", ((TextView) save.findViewById(R.id.txtSaveMyCarYouHaveArrived)).getText().toString());
        save.findViewById(R.id.btnSaveMyCarSaveLocation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
        Intent planner = shadowOf(save).getNextStartedActivity();
        assertEquals(ParkingPlannerActivity.class.getName(), planner.getComponent().getClassName());
        assertTrue(planner.getBooleanExtra("fromDirectory", false));
    }

    @Test
    public void closingSaveMyCarWhileItWaitsEndsTheWait() {
        ActivityController<SaveMyCarActivity> save = Robolectric.buildActivity(SaveMyCarActivity.class).setup().visible();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog wait = ShadowDialog.getLatestDialog();
        // Tears the screen down while it waits. Idling 31 simulated seconds also runs any delayed
        // work the screen posted, and the dialog must not be showing afterwards.
        save.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(wait.isShowing());
    }

    @Test
    public void thePlannerListsGaragesAndTheSavedCarAndReturnsAPick() {
        // The car is saved at GAR-P2 before launch, so the planner's sentence names that place.
        ParkingUtils.saveCarPlace(new MapDao(3029).getPlaceInVenueByMapId(1, "GAR-P2"));
        ParkingPlannerActivity planner = Robolectric.buildActivity(ParkingPlannerActivity.class, new Intent().putExtra("passBack", true)).setup().get();
        assertEquals("Your car is at Parking Structure 3 - Level 2.", ((TextView) planner.findViewById(R.id.txtParkingPlannerSavedCar)).getText().toString());
        ListView garages = planner.findViewById(R.id.listParkingPlannerGarages);
        assertEquals(3, garages.getAdapter().getCount());
        // Clicks position 1 with id 1 and no view. With passBack set, the place at that position
        // comes back as selectedPlace.
        garages.performItemClick(null, 1, 1);
        assertEquals("Parking Structure 3 - Level 1", ((Place) shadowOf(planner).getResultIntent().getSerializableExtra("selectedPlace")).getName());
        // The save-car button opens the save-my-car screen.
        planner.findViewById(R.id.btnParkingPlannerSaveCar).performClick();
        assertEquals(SaveMyCarActivity.class.getName(), shadowOf(planner).getNextStartedActivity().getComponent().getClassName());
    }
}
