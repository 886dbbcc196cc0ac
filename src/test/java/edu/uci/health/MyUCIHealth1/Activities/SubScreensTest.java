/*
 * Robolectric tests of two sub-screens. ButtonActivity is built from the links of the third main
 * button in the brand configuration and checked for its labels, its hidden spare rows and where a
 * tap goes. WebPageActivity is started with a URL, a title and script injection turned on. Its
 * WebViewClient is then called directly with hand-built requests to check the back and forward
 * state, the injected script, and how each kind of link is handled.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evmetia.sdk.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import edu.uci.health.MyUCIHealth1.Fragments.WebViewFragment;
import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.R;

@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {

    @Before
    public void setUp() {
        TestSdk.reset();
    }

    @Test
    public void buttonActivityShowsOneLongButtonPerLinkAndRoutesTaps() {
        Intent intent = new Intent().putExtra(ButtonActivity.EXTRA_BUTTONS, MHApplication.brandConfiguration.mainButtons[2].links);
        ButtonActivity activity = Robolectric.buildActivity(ButtonActivity.class, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();

        // Each child of this layout is a FrameLayout whose child 0 takes the tap and whose child 1
        // holds the label.
        LinearLayout frames = activity.findViewById(R.id.linearlayout);
        assertEquals("Medical Records", ((TextView) ((FrameLayout) frames.getChildAt(1)).getChildAt(1)).getText().toString());
        // Rows 3 and 4 are INVISIBLE rather than GONE, so they still take up their space in the
        // layout.
        assertEquals(View.INVISIBLE, frames.getChildAt(3).getVisibility());
        assertEquals(View.INVISIBLE, frames.getChildAt(4).getVisibility());

        ((FrameLayout) frames.getChildAt(0)).getChildAt(0).performClick();
        // A tap on the first row opens WebPageActivity titled "Billing".
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Billing", page.getStringExtra(WebPageActivity.EXTRA_TITLE));
    }

    /**
     * Builds a main-frame GET with a user gesture and no redirect; only the URL changes between
     * calls, and the headers are null.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void webPageFollowsHistoryAndFiltersLinks() {
        Intent intent = new Intent().putExtra(WebPageActivity.EXTRA_START_URL, "https://www.health-portal.example/billing")
                .putExtra(WebPageActivity.EXTRA_TITLE, "Billing").putExtra(WebPageActivity.EXTRA_INJECTJS, true);
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals("Billing", activity.getTitle().toString());
        // The fragment's webView field is read directly to reach its ShadowWebView.
        WebView webView = ((WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.webViewFragment)).webView;
        assertEquals("https://www.health-portal.example/billing", shadowOf(webView).getLastLoadedUrl());
        View back = activity.findViewById(R.id.webPageButtonBack);
        // Back is disabled until a page has finished loading.
        assertFalse(back.isEnabled());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The buttons follow the history when a page finishes. With canGoBack set to true, back
        // turns on; forward stays off because canGoForward was never set.
        shadowOf(webView).setCanGoBack(true);
        client.onPageFinished(webView, "https://www.health-portal.example/billing");
        assertTrue(back.isEnabled());
        assertFalse(activity.findViewById(R.id.webPageButtonForward).isEnabled());
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals("$('a[href^=\"https://www.health-portal.example/mychart/\"]').attr('href','myucihealth://mychart');",
                shadowOf(webView).getLastEvaluatedJavascript());

        // A result of false means the WebView loads the page itself, so same-site pages stay in
        // the view.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.health-portal.example/billing/pay")));
        // anchors and mails keep the WebView's own answer
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.health-portal.example/billing#pay")));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("mailto:billing@health-portal.example")));
        // A URL that contains about:blank is taken by the client.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://about.blank.example/?about:blank")));

        // An off-site link is held back while a dialog asks first; its positive button starts an
        // intent for that link.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://elsewhere.example/page")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Uri.parse("https://elsewhere.example/page"), shadowOf(activity).getNextStartedActivity().getData());

        // A tel: link starts ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:5551234")));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(client.shouldOverrideUrlLoading(webView, request("myucihealth://mychart")));
        assertEquals(Uri.parse("myucihealth://mychart"), shadowOf(activity).getNextStartedActivity().getData());
        // checkActivities(true) makes startActivity throw when nothing resolves the intent; the
        // same link then ends in the "Unable to open link." toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("myucihealth://mychart")));
        assertEquals("Unable to open link.", ShadowToast.getTextOfLatestToast());
    }
}
