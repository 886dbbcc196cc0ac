/*
 * Checks that granting a licence starts analytics and that events are then posted, against a local
 * MockWebServer that serves as the analytics base URL. setUp resets the SDK's statics and then
 * points CONFIG_ANALYTICS_BASE_URL at the server before any activity starts; tearDown clears the
 * key and stops the server. The server hands out queued responses in order, whatever the path, so
 * the enqueue order must match the order in which the SDK sends its requests.
 */
package com.evmetia.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.CoreKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import edu.uci.health.MyUCIHealth1.Activities.MainActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsKitTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server and
     * its own response queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        server.start();
        CoreKit.config().put("CONFIG_ANALYTICS_BASE_URL", server.url("/analytics").toString());
    }

    @After
    public void tearDown() throws Exception {
        CoreKit.config().put("CONFIG_ANALYTICS_BASE_URL", null);
        server.shutdown();
    }

    @Test
    public void theLicenceStartsAnalyticsUnderTheSelectedMapsIdAndEventsArePosted() throws Exception {
        // Queued in turn for the guid request, the user request and two event posts; the token and
        // user id in these bodies are the values asserted below.
        server.enqueue(new MockResponse().setBody("{\"results\":\"guid-1\"}"));
        server.enqueue(new MockResponse().setBody("{\"results\":{\"id\":\"42\"}}"));
        server.enqueue(new MockResponse().setBody("{\"results\":{}}"));
        server.enqueue(new MockResponse().setBody("{\"results\":{}}"));
        TestSdk.startBehindTheLicenceCheck();

        // takeRequest returns null if nothing arrives within 5 seconds, which fails the test on
        // the next line.
        RecordedRequest guid = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET /analytics/guid HTTP/1.1", guid.getRequestLine());
        assertEquals(AnalyticsKit.AUTH_KEY, guid.getHeader("Authorization"));
        RecordedRequest user = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/analytics/user", user.getPath());
        // client_id 30 is the licensed map 3029 divided by 100 in TestSdk.grantLicence.
        assertEquals("token=guid-1&client_id=30&name=TestUserSDK", user.getBody().readUtf8());

        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("AnalyticksKit-SharedPref", Context.MODE_PRIVATE);
        // The user reply is handled off the test thread, so this polls up to 100 times at 50 ms,
        // about 5 seconds, until USER_ID is stored.
        for (int i = 0; i < 100 && kept.getString("USER_ID", null) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("guid-1", kept.getString("USER_TOKEN", null));
        AnalyticsKit.logEvent(AnalyticsEventType.OpenApp);
        RecordedRequest event = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/analytics/event", event.getPath());
        String form = URLDecoder.decode(event.getBody().readUtf8(), "UTF-8");
        // The timestamp differs on each run, so only the text before and after it is checked;
        // user_id 42 comes from the second queued reply.
        assertTrue(form, form.startsWith("sessionID=" + AnalyticsKit.getSessionId() + "&app_id=8&client_id=30&type_id=1&user_id=42&is_production=1&timestamp="));
        assertTrue(form, form.endsWith("&app_build_number=3.8.0.1 (55)"));

        // pairs given on their own go with an event that has no data
        AnalyticsKit.logEvent(AnalyticsEventType.OpenApp, (Map<String, String>) null, Collections.singletonMap("venue", "3029"));
        form = URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
        assertTrue(form, form.endsWith("&venue=3029"));
    }

    @Test
    public void aLicenceWithoutMapsSetsNoClientIdAndNothingIsPosted() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSdk.grantLicence();
        AnalyticsKit.logEvent(AnalyticsEventType.EmergencyAlertContinue);
        // A null after half a second means no event reached the server.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }
}
