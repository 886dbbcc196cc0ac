/*
 * Robolectric tests of MyChartLoginActivity's password, passcode and biometric sign-in, and of its
 * sign-up link. Each test gets its own MockWebServer, points the portal at it, and queues one
 * response per attempt; the responses are read in order. A sign-in opens the portal's login
 * activity for a result. TestPortal.runStartedLogin drives that activity and hands its result
 * back, and assertHomePageOpens checks that success leads to HomePageActivity. The passcode and
 * fingerprint tests first sign in with a password and then build the screen again, because those
 * controls stay hidden until a signed-in response has reported them set up.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.evmetia.sdk.TestSdk;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.R;
import epic.mychart.android.library.TestPortal;
import epic.mychart.android.library.springboard.HomePageActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MyChartLoginActivityTest {
    /**
     * Success body shared by every test. Its DeviceToken is what the passcode request is expected
     * to send. Because it reports PasscodeSetUp and BiometricSetUp as true, a fresh start of the
     * screen shows the passcode and fingerprint controls.
     */
    private static final String SIGNED_IN = "{\"Success\":true,\"Token\":\"t1\",\"Name\":\"Pat Anteater\",\"PatientIndex\":0,"
            + "\"PasscodeSetUp\":true,\"BiometricSetUp\":true,\"DeviceToken\":\"device-1\"}";
    /**
     * JUnit builds a new test object for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        server.start();
        // The server is started first, then the portal is pointed at it; the asserted request
        // paths show it is reached under /mychart.
        TestPortal.pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * setup() runs the lifecycle up to resume, and visible() attaches the window so clicks reach
     * the views. Idling the looper runs posted work, so view visibility is settled before a test
     * reads it. The controller is returned so a caller can keep hold of it.
     */
    private static ActivityController<MyChartLoginActivity> start() {
        ActivityController<MyChartLoginActivity> controller = Robolectric.buildActivity(MyChartLoginActivity.class).setup().visible();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * The login button is a FrameLayout whose first child takes the click. Idling afterwards lets
     * validation errors, the loading fragment or the started sign-in appear before the asserts.
     */
    private static void logIn(MyChartLoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((FrameLayout) activity.findViewById(R.id.login_button)).getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The next for-result intent must name HomePageActivity. Feeding RESULT_CANCELED back, as if
     * the home page had closed, must then finish the login screen.
     */
    private static void assertHomePageOpens(MyChartLoginActivity activity) {
        ShadowActivity.IntentForResult home = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomePageActivity.class.getName(), home.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(home.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     * The passcode dialog's field is found this way from its decor view.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void passwordSignInValidatesShowsErrorsAndOpensTheHomePage() throws Exception {
        MyChartLoginActivity activity = start().get();
        // The username is checked first. With both fields empty only its error is asserted; the
        // password error is asserted once a username is given.
        logIn(activity, "", "");
        assertEquals("Please enter your username", ((TextInputLayout) activity.findViewById(R.id.usernameLayout)).getError().toString());
        logIn(activity, "patient", "");
        assertEquals("Please enter your password", ((TextInputLayout) activity.findViewById(R.id.passwordLayout)).getError().toString());

        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"Success\":false,\"Error\":\"InvalidCredentials\"}"));
        logIn(activity, "patient", "wrong");
        // A fragment tagged "Loading" shows while the portal login runs, and it must be gone once
        // the failed result is back.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Loading"));
        TestPortal.runStartedLogin(activity);
        assertEquals("The username or password you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Loading"));
        // The recorded request shows that the body carries just the username and password as JSON.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/mychart/api/login", request.getPath());
        assertEquals("{\"Username\":\"patient\",\"Password\":\"wrong\"}", request.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody(SIGNED_IN));
        // The next attempt gets SIGNED_IN and must open the home page.
        logIn(activity, "patient", "Welcome1");
        TestPortal.runStartedLogin(activity);
        assertHomePageOpens(activity);
    }

    @Test
    public void signUpOpensTheRecoveryPage() {
        MyChartLoginActivity activity = start().get();
        // Sign-up starts an intent whose data is the brand configuration's web recovery URL.
        activity.findViewById(R.id.signup_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(MHApplication.brandConfiguration.urlMyChartWebRecovery), next.getData());
    }

    @Test
    public void passcodeShowsAfterAPasswordSignInAndOnlyFourDigitsAreSent() throws Exception {
        ActivityController<MyChartLoginActivity> controller = start();
        MyChartLoginActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.passcode).getVisibility());
        server.enqueue(new MockResponse().setBody(SIGNED_IN));
        logIn(activity, "patient", "Welcome1");
        TestPortal.runStartedLogin(activity);
        // Takes the home-page intent off the queue without returning a result, so this screen is
        // left as it is.
        shadowOf(activity).getNextStartedActivityForResult();

        // A second screen, built after the successful sign-in, now shows the passcode control.
        activity = start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passcode).getVisibility());
        activity.findViewById(R.id.passcode).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // Two digits are refused: a toast shows, the field is cleared and the dialog stays open,
        // so the button does not dismiss on bad input.
        input.setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter your 4-digit passcode", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());
        assertTrue(dialog.isShowing());

        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"Success\":false,\"Error\":\"InvalidPasscode\"}"));
        input.setText("9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.runStartedLogin(activity);
        assertEquals("The passcode you entered is incorrect.", ShadowToast.getTextOfLatestToast());
        // The server still holds the password request from earlier in this test. The first
        // takeRequest discards it, so the second is the passcode request, which carries the
        // username, SIGNED_IN's device token and the four digits.
        server.takeRequest(1, TimeUnit.SECONDS);
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/mychart/api/login/passcode", request.getPath());
        assertEquals("{\"Username\":\"patient\",\"DeviceToken\":\"device-1\",\"Passcode\":\"9999\"}", request.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody(SIGNED_IN));
        // After a wrong passcode the control still opens a new dialog, which is read from
        // ShadowDialog again.
        activity.findViewById(R.id.passcode).performClick();
        shadowOf(getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("2468");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.runStartedLogin(activity);
        assertHomePageOpens(activity);
    }

    @Test
    public void biometricSignInUsesTheSameResultPath() throws Exception {
        MyChartLoginActivity activity = start().get();
        // Before any sign-in the fingerprint control is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fingerprint).getVisibility());
        server.enqueue(new MockResponse().setBody(SIGNED_IN));
        logIn(activity, "patient", "Welcome1");
        TestPortal.runStartedLogin(activity);
        shadowOf(activity).getNextStartedActivityForResult();

        activity = start().get();
        // A fingerprint sign-in answered with InvalidAuthToken must show the expired-login toast
        // and hide the fingerprint control on this screen.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"Success\":false,\"Error\":\"InvalidAuthToken\"}"));
        activity.findViewById(R.id.fingerprint).performClick();
        TestPortal.runStartedLogin(activity);
        assertEquals("Your saved login has expired. Please log in with your password.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.fingerprint).getVisibility());
        // The first queued request is the earlier password sign-in; the second is the token
        // request.
        server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/mychart/api/login/token", server.takeRequest(1, TimeUnit.SECONDS).getPath());

        // Signing in again with the password and then starting a fresh screen brings the
        // fingerprint back. The two queued SIGNED_IN bodies answer the password request and then
        // the fingerprint request, in that order.
        server.enqueue(new MockResponse().setBody(SIGNED_IN));
        logIn(activity, "patient", "Welcome1");
        TestPortal.runStartedLogin(activity);
        shadowOf(activity).getNextStartedActivityForResult();
        server.enqueue(new MockResponse().setBody(SIGNED_IN));
        activity = start().get();
        activity.findViewById(R.id.fingerprint).performClick();
        TestPortal.runStartedLogin(activity);
        assertHomePageOpens(activity);
    }
}
