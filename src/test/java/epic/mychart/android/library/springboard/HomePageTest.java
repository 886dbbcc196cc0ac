/*
 * Robolectric tests of the signed-in home page: who may open it, how its search box filters the
 * menu and what a tap launches, how menu audit events are batched and posted, and how the idle
 * timer ends the session. Every test starts from a reset SDK, with the portal pointed at a freshly
 * started MockWebServer, so audit posts can be read back in order with takeRequest. Tear-down
 * flushes pending audit events before it ends the session and shuts down the server.
 */
package epic.mychart.android.library.springboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.evmetia.sdk.TestSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import edu.uci.health.MyUCIHealth1.Activities.MainActivity;
import epic.mychart.android.library.R;
import epic.mychart.android.library.TestPortal;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.messages.MessageService;
import epic.mychart.android.library.messages.MessagesActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server with an empty
     * request queue and only the responses it enqueues itself.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        server.start();
        TestPortal.pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        // This runs while the session is still open and the server is still up, so a flush that
        // posts events still has somewhere to send them.
        HomePageMenuAuditEventUtils.INSTANCE.flushMenuAuditLogs();
        MyChartApplicationComponent.get().endSession();
        server.shutdown();
    }

    /**
     * Reads the next audit post and checks its path, the bearer token for the signed-in user and
     * the device source, then returns its Events array for the caller to count and inspect.
     */
    private JsonArray takeBatch() throws InterruptedException {
        // takeRequest gives null after five seconds with nothing received, and getPath on it then
        // throws, which fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/mychart/api/homepage/menu-audit", request.getPath());
        assertEquals("Bearer token-Pat", request.getHeader("Authorization"));
        JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
        assertEquals("MyChart Android", body.get("DeviceSource").getAsString());
        return body.getAsJsonArray("Events");
    }

    @Test
    public void theHomePageOpensOnlyForASignedInSession() {
        assertEquals(WPAccessResult.NO_SESSION, WPAPIHomepage.accessResultForHomepage());
        assertTrue(Robolectric.buildActivity(HomePageActivity.class).setup().get().isFinishing());

        // Signs in a test user with patient index 2; the audit test expects that same 2 as
        // PatientIndex on every event.
        TestPortal.signIn("Pat", 2);
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIHomepage.accessResultForHomepage());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("Welcome, Pat", ((TextView) home.findViewById(R.id.wp_homepage_title)).getText().toString());
    }

    @Test
    public void theSearchBoxFiltersTheMenuAndATapOpensTheFeature() {
        TestPortal.signIn("Pat", 2);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.wp_homepage_menu);
        // Three entries before filtering; the text SE still keeps Sent, so the match ignores case.
        assertEquals(3, menu.getAdapter().getCount());
        ((EditText) home.findViewById(R.id.wp_homepage_search)).setText("SE");
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("Sent", menu.getAdapter().getItem(0));
        // Position 0 is the first row of the filtered adapter, so the launched intent must carry
        // the Sent folder and not whatever came first before filtering.
        menu.performItemClick(null, 0, 0);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), started.getComponent().getClassName());
        // -1 is only the fallback for a missing extra, so a launch without a folder fails this
        // check.
        assertEquals(MessageService.MessageFolder.SENT.getValue(), started.getIntExtra(MessagesActivity.EXTRA_FOLDER, -1));
    }

    @Test
    public void menuActionsAreAuditedInBatchesWithThePatientIndex() throws Exception {
        // Three canned success replies, one for each post this test reads: the batch sent on
        // close, the full batch of ten, and the flushed two.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"Success\":true}"));
        }
        TestPortal.signIn("Pat", 2);
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        EditText search = controller.get().findViewById(R.id.wp_homepage_search);
        // Four edits between setup and teardown; together with the page's own events they yield
        // six audit events, whose action codes are checked in order below.
        search.setText("i");
        search.setText("in");
        search.setText("i");
        search.setText("");
        // finish comes before the lifecycle is driven down, so isFinishing is already true when
        // onPause, onStop and onDestroy run.
        controller.get().finish();
        controller.pause().stop().destroy();

        // The first post holds all six events, so they were held and sent as one batch, not one
        // post per action.
        JsonArray closed = takeBatch();
        assertEquals(6, closed.size());
        int[] actions = {0, 2, 2, 3, 4, 1};
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], closed.get(i).getAsJsonObject().get("CurrentMenuAction").getAsInt());
            assertEquals(2, closed.get(i).getAsJsonObject().get("PatientIndex").getAsInt());
        }
        // The third event is the one that records the box's text, in.
        assertEquals("in", closed.get(2).getAsJsonObject().get("QueryTerm").getAsString());

        // Twelve events with ten per batch: a post of ten goes out on its own, and the remaining
        // two wait for the explicit flush.
        for (int i = 0; i < 12; i++) {
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SCROLLED, ""));
        }
        assertEquals(10, takeBatch().size());
        HomePageMenuAuditEventUtils.INSTANCE.flushMenuAuditLogs();
        assertEquals(2, takeBatch().size());
    }

    @Test
    public void withoutAuditAccessNothingIsKept() throws Exception {
        // These three events are logged while no one is signed in.
        for (int i = 0; i < 3; i++) {
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SCROLLED, ""));
        }
        TestPortal.signIn("Pat", 2);
        HomePageMenuAuditEventUtils.INSTANCE.flushMenuAuditLogs();
        // No request within half a second shows the earlier events were dropped and not queued for
        // the signed-in user; no response is enqueued because none is expected.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void anIdleSessionEndsAndInteractionKeepsItAlive() {
        TestPortal.signIn("Pat", 2);
        // Restarts the countdown from sign-in, so the minute counts below start from zero.
        WPAPIIdleTimer.resetTimer();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's main looper runs in virtual time, so idleFor advances the clock and runs
        // whatever timers fall due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(14));
        // The interaction at 14 minutes restarts the countdown. Another 14 minutes then still
        // leaves access allowed, and 2 more (16 since the interaction) end the session, so the
        // timeout lies above 14 and at most 16 minutes.
        app.onUserInteraction();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals(WPAccessResult.ACCESS_ALLOWED, WPAPIHomepage.accessResultForHomepage());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(MyChartApplicationComponent.get().getCurrentUserContext());
        assertEquals(WPAccessResult.NO_SESSION, WPAPIHomepage.accessResultForHomepage());
    }
}
