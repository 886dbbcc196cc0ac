/*
 * Robolectric tests of how MainActivity starts the map. The first test sends the licence call to a
 * local MockWebServer that answers 403, opens MainActivity from a web map link, and follows the
 * refusal from the recorded request through the logged error to the "Map not ready." toast. The
 * second grants the licence through TestSdk and follows a shared place from the deep-link handler
 * to the share chooser. setUp runs TestSdk.reset() before each test.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.Medinav;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.core.CoreKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MapStartTest {
    private static final String WEB_MAP_LINK = "https://www.health-portal.example/map/index.html?venue_map_id=3029&map_id=GIFT";

    @Before
    public void setUp() {
        TestSdk.reset();
    }

    @Test
    public void theFirstScreenAsksTheLicenceServerAndARefusalLeavesTheMapNotReady() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is queued, so the 403 answers the first request, which the test
        // expects to be the licence call.
        server.enqueue(new MockResponse().setResponseCode(403));
        server.start();
        // The server's root URL ends in "/"; the regex drops that one slash, so the stored base
        // ends at the port.
        CoreKit.config().put("CONFIG_SERVER_BASE_URL", server.url("").toString().replaceAll("/$", ""));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_MAP_LINK))).setup().get();
        assertEquals("medinav://map/?venue_map_id=3029&map_id=GIFT", activity.deepLink);
        // takeRequest gives null if no request arrives within 5 s, and the getPath that follows
        // then fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/sdk/licence", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("\"apiKey\":\"YOUR_EVMETIA_API_KEY\""));
        // The refusal comes back off the main thread. The loop runs up to 100 rounds of 50 ms,
        // about 5 s, idling the main looper each round so posted callbacks run. It stops once
        // MHActivity.TAG has a log entry.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag(MHActivity.TAG).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("SDK initialization failed with error code: 403", ShadowLog.getLogsForTag(MHActivity.TAG).get(0).msg);
        assertFalse(EvmetiaSdk.getInstance().isReady());
        assertFalse(App.isInitialized());

        // With the SDK not ready, startMediNav shows the toast read on the next line.
        activity.startMediNav("medinav://home/?venue_map_id=3029");
        assertEquals("Map not ready.", ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void behindTheLicenceCheckTheMapStartsAndTheShareHandlerOffersAChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSdk.grantLicence(3029);
        assertTrue(App.isInitialized());
        assertEquals(3029, App.helper().getSelectedMapId());
        Medinav.AppDeepLinkHandler handler = Medinav.getAppDeepLinkHandler();
        assertNotNull(handler);

        // The looper is idled first, so any posted start has run before getNextStartedActivity is
        // read.
        handler.handleLink(activity, "Meet me at the Gift Shop", "https://deeplinks.example/map/?venue_map_id=3029&map_id=GIFT");
        shadowOf(getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Meet me here", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must be the message, a blank line, then the portal host with a
        // ten-character path of lowercase letters and digits, such as ".../a1b2c3d4e5". The link
        // passed in is not shared as given.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("Meet me at the Gift Shop\n\nhttps://www\\.health-portal\\.example/[0-9a-z]{10}"));
    }
}
