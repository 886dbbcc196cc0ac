/*
 * Exercises the feedback screen's input checks and its form post against a local HTTPS
 * MockWebServer. setUp makes a certificate for localhost and serves HTTPS with it. It makes
 * HttpsURLConnection's process-wide default socket factory trust that certificate, then points the
 * static form URL at the server; tearDown puts the previous factory back. Each test fills in and
 * submits the form through send. It then calls awaitDialog, which polls because the reply arrives
 * off the main thread, and pressOk to dismiss the dialog.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evmetia.sdk.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * The default socket factory is static, so the one in place before the test is kept for
     * tearDown; leaving the test factory installed would make later tests trust only this
     * certificate.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        // The second argument, false, means clients connect directly rather than through a CONNECT
        // tunnel.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
        server.start();
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
        MHApplication.brandConfiguration.wufuFormUrl = server.url("/api/v3/forms/feedback/entries.json").toString().replace("127.0.0.1", "localhost");
    }

    @After
    public void tearDown() throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.shutdown();
    }

    private FeedbackActivity start() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().visible().get();
        // Runs the work that startup posted to the main looper before the test touches the views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * The email value contains & and =, which would split a form body if sent raw; the posting
     * test shows what reaches the server.
     */
    private static void send(FeedbackActivity activity, String comment) {
        ((EditText) activity.findViewById(R.id.comment_text)).setText(comment);
        ((EditText) activity.findViewById(R.id.comment_email)).setText("pat&=@example.com");
        ((FrameLayout) activity.findViewById(R.id.comment_button)).getChildAt(0).performClick();
    }

    /**
     * Polls up to 100 times at 50 ms until the latest dialog is no longer before, idling the main
     * looper each round so a dialog posted from the network thread gets shown. If no dialog
     * appears, it reads the old one, or throws NullPointerException when before was null, and the
     * caller's assertion fails.
     */
    private static String awaitDialog(Dialog before) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void missingKeyOrShortCommentIsRefusedBeforePosting() throws Exception {
        FeedbackActivity activity = start();
        send(activity, "too short");
        assertEquals("Please write a minimum of 10 characters.", awaitDialog(null));
        pressOk();
        // The too-short warning leaves the screen open, unlike the missing-key refusal below.
        assertFalse(activity.isFinishing());

        String key = MHApplication.brandConfiguration.wufuAPIKey;
        // brandConfiguration is static and shared by every test, so the key is put back in
        // finally.
        MHApplication.brandConfiguration.wufuAPIKey = "";
        try {
            Dialog before = ShadowDialog.getLatestDialog();
            send(activity, "A comment long enough");
            assertEquals("Unable to leave feedback.", awaitDialog(before));
            pressOk();
            assertTrue(activity.isFinishing());
        } finally {
            MHApplication.brandConfiguration.wufuAPIKey = key;
        }
        // Neither refusal sent anything to the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void aGoodCommentIsPostedWithTheKeyAndARefusalSaysSo() throws Exception {
        // The first post gets 201 and the second gets 401, the refusal checked at the end.
        server.enqueue(new MockResponse().setResponseCode(201));
        server.enqueue(new MockResponse().setResponseCode(401));
        FeedbackActivity activity = start();
        send(activity, "The parking signs are great");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Only the key is Base64 encoded, with no colon or password, and NO_WRAP keeps a trailing
        // newline out of the header.
        assertEquals("Basic " + Base64.encodeToString(MHApplication.brandConfiguration.wufuAPIKey.getBytes(), Base64.NO_WRAP),
                request.getHeader("Authorization"));
        // The comment follows Android/ and the version with no separator; the & and = typed in the
        // email are gone even after decoding, so they are dropped rather than escaped.
        assertEquals("Field110=Android/3.8.0.1The parking signs are great&Field108=pat@example.com",
                URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
        assertEquals("Thank you for your feedback!", awaitDialog(null));

        Dialog before = ShadowDialog.getLatestDialog();
        send(activity, "Second comment here");
        // Waiting for the second request confirms it reached the server before the failure dialog
        // is awaited.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("Comment submission failed. Please try again.", awaitDialog(before));
    }
}
