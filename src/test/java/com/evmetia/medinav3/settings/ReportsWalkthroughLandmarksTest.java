/*
 * Covers the drawer's links, the report-an-issue flow from type choice to helpdesk upload and
 * ticket, the walkthrough pager, the landmark direction config, and the landmark logger. Network
 * tests use MockWebServer: the helpdesk base URL is set in App.config(), while the walkthrough
 * files are served on a fixed local port. Replies come on background threads, so those tests poll
 * with short real sleeps and idle the main looper between them. The "es" qualifier checks which
 * texts are localized and which stay English, such as the ticket subject.
 */
package com.evmetia.medinav3.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.landmark.UiConfigLandmark;
import com.evmetia.medinav3.utils.LandmarkLogger;
import com.evmetia.medinav3.walkthrough.WalkthroughActivity;
import com.evmetia.sdk.TestSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ReportsWalkthroughLandmarksTest {

    @Before
    public void setUp() {
        TestSdk.reset();
        TestSdk.startBehindTheLicenceCheck();
    }

    @Test
    public void theDrawerOpensReportAnIssueAndTheWalkthrough() {
        // Campus 1 is registered with AlertMessageManager before the drawer is built, so that the
        // drawer's setup has a campus to work with.
        com.evmetia.medinav3.launch.AlertMessageManager.getInstance().addCampus(1);
        com.evmetia.medinav3.main.MainDrawerActivity drawer = Robolectric.buildActivity(com.evmetia.medinav3.main.MainDrawerActivity.class).setup().get();
        com.google.android.material.navigation.NavigationView menu = drawer.findViewById(R.id.nav_view_main_drawer);
        // The menu items are triggered through the menu itself, so their selection handler runs,
        // and each starts one activity.
        menu.getMenu().performIdentifierAction(R.id.menu_drawer_report_issue, 0);
        assertEquals(ReportIssueActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        menu.getMenu().performIdentifierAction(R.id.menu_drawer_walkthrough, 0);
        assertEquals(WalkthroughActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Looks up the description fragment by the tag BaseClassFactory gives it. The result is null
     * until a report type has been chosen and the looper idled.
     */
    private static Fragment description(ReportIssueActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(BaseClassFactory.CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT);
    }

    @Test
    @Config(qualifiers = "es")
    public void eachReportTypeOpensTheDescriptionWithItsTitleAndEnglishSubject() {
        // The four arrays are read in step by index: button i opens a description whose title is
        // titles[i] in Spanish and whose subject is subjects[i] in English, so tickets are always
        // filed with an English subject.
        int[] buttons = {R.id.btnReportIssueNotWorking, R.id.btnReportIssueWrongData, R.id.btnReportIssueWrongRoute, R.id.btnReportIssueFeedback};
        String[] titles = {"Algo no funciona", "Hay datos incorrectos", "La ruta es incorrecta", "Comentarios generales"};
        String[] subjects = {"Something is not working", "Some data is wrong", "The route is wrong", "General feedback"};
        for (int i = 0; i < buttons.length; i++) {
            // A new activity per type keeps each click from landing on a description fragment left
            // over from the previous one.
            ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
            activity.findViewById(buttons[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(titles[i], description(activity).getArguments().getString("paramTitle"));
            assertEquals(subjects[i], description(activity).getArguments().getString(ReportIssueDescriptionFragment.REPORT_SUBJECT));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
        }
    }

    /**
     * Writes a four-byte file to the app cache, so the attachment has a real file path; the
     * contents are never checked.
     */
    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }

    @Test
    public void aDescriptionWithImagesIsPostedAsATicketWithItsUpload() throws Exception {
        // Read permission is granted first, so attaching an image does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MockWebServer server = new MockWebServer();
        // The responses are served in order: two upload tokens, a created ticket, and then a 500
        // for the second screen's send.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"upload\":{\"token\":\"tok-1\"}}"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"upload\":{\"token\":\"tok-2\"}}"));
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"ticket\":{\"id\":7}}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        // The base URL's trailing slash is stripped, because the client appends paths that begin
        // with "/".
        App.config().put("CONFIG_HELPDESK_BASE_URL", server.url("/helpdesk").toString().replaceAll("/$", ""));

        ReportIssueActivity activity = Robolectric.buildActivity(ReportIssueActivity.class).setup().visible().get();
        activity.findViewById(R.id.btnReportIssueFeedback).performClick();
        shadowOf(getMainLooper()).idle();
        // Three attachments are made. Each click opens a chooser for a result, and the image comes
        // back through onActivityResult with a file URI and the same request code each time.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btnReportIssueAddImage).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("shot" + i + ".png"))));
        }
        // A fourth attempt is refused with a toast and does not open the chooser again.
        activity.findViewById(R.id.btnReportIssueAddImage).performClick();
        assertEquals("You can attach up to 3 images.", ShadowToast.getTextOfLatestToast());
        RecyclerView thumbnails = activity.findViewById(R.id.screenshotsRecyclerView);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, thumbnails.getAdapter().getItemCount());
        // Removing the third thumbnail, shot2, leaves shot0 and shot1, so only those two are
        // uploaded below.
        Button remove = thumbnails.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btnRemoveScreenshot);
        assertEquals("Remove", remove.getText().toString());
        remove.performClick();
        assertEquals(2, thumbnails.getAdapter().getItemCount());
        // an image whose provider gives no file path is not added
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.example/images/1")));
        assertEquals(2, thumbnails.getAdapter().getItemCount());
        assertEquals("The image could not be added.", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editReportIssueDescription)).setText("The elevator map is outdated");
        // Each attachment is uploaded on its own, in list order, with the file name in the query,
        // before the ticket is posted. The ticket refers to the uploads by the returned tokens,
        // kept in the same order.
        activity.findViewById(R.id.btnReportIssueSend).performClick();
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/helpdesk/api/v2/uploads.json?filename=shot0.png", upload.getPath());
        assertEquals("/helpdesk/api/v2/uploads.json?filename=shot1.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        JsonObject ticket = new Gson().fromJson(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), JsonObject.class).getAsJsonObject("ticket");
        // The feedback type gives "question" and the English subject. The body is the typed text
        // with " [Android]" appended.
        assertEquals("General feedback", ticket.get("subject").getAsString());
        assertEquals("question", ticket.get("type").getAsString());
        assertEquals("The elevator map is outdated [Android]", ticket.getAsJsonObject("comment").get("body").getAsString());
        assertEquals("[\"tok-1\",\"tok-2\"]", ticket.getAsJsonObject("comment").getAsJsonArray("uploads").toString());
        // Polls until the activity finishes after a successful send, for at most 100 × 50 ms, and
        // then checks the thank-you toast.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("Your report was sent. Thank you!", ShadowToast.getTextOfLatestToast());

        ActivityController<ReportIssueActivity> failingScreen = Robolectric.buildActivity(ReportIssueActivity.class).setup();
        ReportIssueActivity failing = failingScreen.get();
        // "Not working" is sent with no description or images, so the next request is the ticket
        // itself, and its type is "problem".
        failing.findViewById(R.id.btnReportIssueNotWorking).performClick();
        shadowOf(getMainLooper()).idle();
        failing.findViewById(R.id.btnReportIssueSend).performClick();
        JsonObject problem = new Gson().fromJson(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), JsonObject.class).getAsJsonObject("ticket");
        assertEquals("problem", problem.get("type").getAsString());
        // The fourth queued response is the 500, so the send fails and the screen shows the retry
        // toast.
        for (int i = 0; i < 100 && !"The report could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("The report could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the send is turned away, and the screen is destroyed before the
        // looper runs. The "Network not available" toast must still appear after the screen is
        // gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        failing.findViewById(R.id.btnReportIssueSend).performClick();
        // the answer comes after the screen has closed
        failingScreen.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    @Config(qualifiers = "es")
    public void theWalkthroughShowsPagesInTheDeviceLanguageWithHeaderImagesAndLearnMoreWhereConfigured() throws Exception {
        // the file service on this machine, as the configuration names it
        final byte[] png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOQqzhBEmIY1TCqYfhqAABoaV4QiY2AzgAAAABJRU5ErkJggg==");
        MockWebServer files = new MockWebServer();
        // Any path starting with "/files/walkthrough-" gets the PNG bytes and everything else gets
        // a 404, so a page whose image is not served keeps no header drawable.
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/files/walkthrough-") ? new MockResponse().setBody(new Buffer().write(png))
                        : new MockResponse().setResponseCode(404);
            }
        });
        // The server starts on a fixed port instead of a free one, because the walkthrough takes
        // its address from configuration and not from the test.
        files.start(8470);
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = walkthrough.findViewById(R.id.walkthroughPager);
        // Two pages are configured. The first page's view is at child 0 after the first idle.
        assertEquals(2, pager.getAdapter().getCount());
        View first = pager.getChildAt(0);
        ImageView header = first.findViewById(R.id.walkthrough_header_img_view);
        // Picasso hands on its results in batches, 200 ms apart on the host's clock
        for (int i = 0; i < 100 && header.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The server is shut down before the assertions, so a failed assertion does not leave the
        // fixed port bound for later tests.
        files.shutdown();
        assertNotNull(header.getDrawable());
        assertEquals("Encuentre su camino", ((TextView) first.findViewById(R.id.walkthrough_title_txt_view)).getText().toString());
        // The title colour is opaque white, 0xFFFFFFFF in ARGB, which comes from the page's
        // configuration.
        assertEquals(0xFFFFFFFF, ((TextView) first.findViewById(R.id.walkthrough_title_txt_view)).getCurrentTextColor());
        // The first page has no learn-more link, so its button is GONE. The second page has one
        // and shows it.
        assertEquals(View.GONE, first.findViewById(R.id.walkthtrough_learn_more_btn).getVisibility());
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        // After moving to page 1 its view is at child 1. This title stays English under the "es"
        // qualifier, unlike the first page's title.
        View second = pager.getChildAt(1);
        assertEquals("Never lose your car", ((TextView) second.findViewById(R.id.walkthrough_title_txt_view)).getText().toString());
        Button learnMore = second.findViewById(R.id.walkthtrough_learn_more_btn);
        assertEquals("Learn more", learnMore.getText().toString());
        learnMore.performClick();
        // Learn more starts a view intent whose data is the URI configured for that page.
        assertEquals(Uri.parse("https://www.health-portal.example/parking"), shadowOf(walkthrough).getNextStartedActivity().getData());
    }

    @Test
    public void theLandmarkConfigurationIsReadByFloorLandmarkAndNode() {
        // Landmarks are keyed by floor and then by landmark id. Each origin node lists directions
        // to other nodes, can hold nested subOrigins, and names its arrow by an id that
        // arrowImages resolves to a file.
        String json = "{\"arrowImages\":{\"arrowUp\":\"up.png\",\"arrowLeft\":\"left.png\"},\"perFloor\":{\"F1\":{\"GIFT\":{\"origins\":["
                + "{\"id\":\"n1\",\"directions\":[{\"to\":\"n2\",\"arrow\":{\"id\":\"arrowLeft\"},\"instruction\":\"Turn left at the gift shop\"}],"
                + "\"subOrigins\":[{\"id\":\"n1a\",\"directions\":[]}]}]}}}}";
        UiConfigLandmark landmarks = new Gson().fromJson(json, UiConfigLandmark.class);
        assertEquals(1, landmarks.getLandmarksByFloor("F1").size());
        assertEquals("n1", landmarks.getLandmarkById("GIFT").getOrigins().get(0).getId());
        // A landmark absent from every floor is returned as null, not as an empty object.
        assertNull(landmarks.getLandmarkById("CAFE"));
        assertEquals("Turn left at the gift shop", landmarks.getOriginDirectionsList("F1", "GIFT", "n1").get(0).getInstruction());
        // getNodeById also searches subOrigins, so n1a is found though it is nested under n1.
        assertEquals("n1a", landmarks.getNodeById("F1", "GIFT", "n1a").getId());
        // The arrow reference stored on a direction is resolved through arrowImages, turning
        // arrowLeft into "left.png".
        assertEquals("left.png", landmarks.getArrowImages().getArrowById(landmarks.getOriginDirectionsList("F1", "GIFT", "n1").get(0).getArrow()));
    }

    @Test
    public void theLandmarkLoggerLogsByPriorityKeepsAndSavesItsNodes() {
        // The log is cleared so that index 0 is the message logged before any method is set; the
        // method-tagged lines then sit at 1 and 2.
        ShadowLog.clear();
        LandmarkLogger logger = new LandmarkLogger("Landmarks");
        logger.log("before any method");
        logger.setMethod(LandmarkLogger.Method.landmarkShow2);
        // A LOW priority for the method writes at INFO and prefixes the message with the method
        // name and ": ". A per-call HIGH priority writes at ERROR.
        logger.setMethodPriority(LandmarkLogger.Method.landmarkShow2, LandmarkLogger.Priority.LOW);
        logger.log("shown");
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Landmarks").get(1).type);
        assertEquals("landmarkShow2: shown", ShadowLog.getLogsForTag("Landmarks").get(1).msg);
        logger.log("urgent", LandmarkLogger.Priority.HIGH);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Landmarks").get(2).type);

        // A launch is not valid until a node has been displayed. After adding node n1 with its
        // instruction and some candidate landmarks, it is.
        assertTrue(!logger.isLaunchValid());
        logger.addDisplayedNode("n1", false);
        logger.setNodeInstruction("n1", "Turn left");
        // GIFT is added twice, with 12 and then 1. The saved text must list CAFE before GIFT; that
        // order is all the test checks.
        logger.addCandidateLandmark("GIFT", 12);
        logger.addCandidateLandmark("CAFE", 4);
        logger.addCandidateLandmark("GIFT", 1);
        assertTrue(logger.isLaunchValid());
        logger.save(App.get());
        // save writes to the "medinav3_preferences" shared preferences under the logger's key
        // constants. clear removes the saved nodes, so reading the nodes key gives null.
        String saved = App.get().getSharedPreferences("medinav3_preferences", Context.MODE_PRIVATE).getString(LandmarkLogger.LANDMARK_ROUTE_CANDIDATES, "");
        assertTrue(saved, saved.indexOf("CAFE") < saved.indexOf("GIFT"));
        logger.clear(App.get());
        assertNull(App.get().getSharedPreferences("medinav3_preferences", Context.MODE_PRIVATE).getString(LandmarkLogger.LANDMARK_ROUTE_NODES, null));
    }
}
