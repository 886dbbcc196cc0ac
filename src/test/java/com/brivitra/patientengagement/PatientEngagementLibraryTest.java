/*
 * Robolectric tests for the patient-engagement library. They parse a login configuration document,
 * load an organisation's login through a mock web server and its cache, lay out CollapsibleLabels
 * at a fixed width, parcel and post a ReportableIssue, and check the lookups of
 * component-interface enums. setUp runs before every test, and phonebook entries are dynamic
 * proxies answering from a map.
 */
package com.brivitra.patientengagement;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginConfigCache;
import com.brivitra.patientengagement.authentication.login.views.CollapsibleLabels;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.evmetia.sdk.TestSdk;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Robolectric runs the Android code on the JVM; native graphics mode gives real text measurement,
 * which the label layout test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatientEngagementLibraryTest {
    /**
     * One sample configuration for the parsing and loading tests. The banner's short text exists
     * in Spanish and in English, with English marked default; the features list holds two features
     * with an unrelated Note element between them; an unknown Extra element has a nested child;
     * and there is one support feature.
     */
    private static final String CONFIG = "<LoginConfiguration><InfoBanner><Theme>dark</Theme>"
            + "<ShortText><String><Language>es</Language><Value>Mantenimiento</Value></String>"
            + "<String><Language>en</Language><Value>Maintenance tonight</Value><Default>true</Default></String></ShortText>"
            + "<LongText><String><Language>en</Language><Value>Down from 1 to 3 AM</Value><Default>true</Default></String></LongText>"
            + "<IsWarningBanner>true</IsWarningBanner></InfoBanner>"
            + "<Features><Feature><Name><String><Language>en</Language><Value>Pay a bill</Value><Default>true</Default></String></Name>"
            + "<Uri>epichttp://billpay</Uri><IconURL>https://www.health-portal.example/bill.png</IconURL></Feature><Note>new</Note>"
            + "<Feature><Name><String><Language>en</Language><Value>Sign up</Value></String></Name><Uri>epichttp://signup</Uri></Feature></Features>"
            + "<Extra><Nested>skipped</Nested></Extra>"
            + "<SupportFeatures><Feature><Uri>tel:5551234</Uri></Feature></SupportFeatures></LoginConfiguration>";

    /**
     * The Robolectric application, used as the context for every library call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test so that no SDK state from one test carries into the next.
        TestSdk.reset();
    }

    /**
     * A phonebook entry as the library's caller hands it in.
     */
    static IAuthenticationComponentAPI.IPhonebookEntry entry(String orgId, String configUrl) {
        // Methods are answered by name from this map and arguments are ignored; any method not
        // listed answers null, so only getters with object results may be left out.
        Map<String, Object> answers = new HashMap<>();
        answers.put("getOrgId", orgId);
        answers.put("getMyChartBrandName", "UCI Health");
        answers.put("getLoginConfigFileUrl", configUrl);
        answers.put("hasBiometricsSetUp", false);
        answers.put("hasPasscodeSetUp", false);
        answers.put("hasSupportOptions", Boolean.FALSE);
        // A dynamic proxy implements the interface without a concrete class, which lets each test
        // choose the org id and configuration URL.
        return (IAuthenticationComponentAPI.IPhonebookEntry) Proxy.newProxyInstance(PatientEngagementLibraryTest.class.getClassLoader(),
                new Class<?>[]{IAuthenticationComponentAPI.IPhonebookEntry.class}, (proxy, method, args) -> answers.get(method.getName()));
    }

    @Test
    public void theConfigurationFileGivesLocalizedBannerFeaturesAndGroups() throws Exception {
        // Parses straight from the string, with no network or cache involved.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(CONFIG));
        LoginConfigurationFile file = new LoginConfigurationFile();
        file.parse(parser);
        // Language lookup ignores case: "ES" finds the "es" entry.
        assertEquals("Mantenimiento", file.getInfoBanner().getShortText().getValueForLanguage("ES"));
        // A language with no entry, "fr", falls back to the entry marked default.
        assertEquals("Maintenance tonight", file.getInfoBanner().getShortText().getValueForLanguage("fr"));
        // The second feature's name has no entry marked default, so an unknown language gives
        // null.
        assertNull(file.getFeatures().getFeatures().get(1).getName().getValueForLanguage("fr"));
        assertTrue(file.getInfoBanner().isWarningBanner());
        // The Note element between the two features is not counted as a feature.
        assertEquals(2, file.getFeatures().getFeatures().size());
        assertEquals("https://www.health-portal.example/bill.png", file.getFeatures().getFeatures().get(0).getIconUrl());
        // Support features are kept apart from the main features even though both use Feature
        // elements.
        assertEquals("tel:5551234", file.getSupportFeatures().getFeatures().get(0).getUri());
    }

    @Test
    public void anOrganizationsLoginLoadsOnceFromItsConfigurationAndSurvivesTheCache() throws Exception {
        // Serves the configuration once; the request count checked below shows that a single load
        // took place.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(CONFIG));
        server.start();
        IAuthenticationComponentAPI.IPhonebookEntry pb = entry("ORG2", server.url("/login-config.xml").toString());
        // A one-element array so the anonymous callback can store the loaded login.
        final OrganizationLogin[] loaded = {null};
        LoginConfigCache.LoginLoadCallback callback = new LoginConfigCache.LoginLoadCallback() {
            public void onLoginConfigLoaded(OrganizationLogin login) {
                loaded[0] = login;
            }

            public void onLoginConfigFailed(OrganizationLogin login) {
            }
        };
        // The loaded login arrives through the callback, so the loop below waits for it.
        OrganizationLogin login = OrganizationLogin.getInstance(context, pb, "vendor", callback);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the main looper each time
        // so callbacks posted there run.
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // The callback receives the same object that getInstance returned.
        assertSame(login, loaded[0]);
        assertEquals(1, server.getRequestCount());
        assertEquals("Maintenance tonight", login.getInfoBannerText(context));
        assertTrue(login.isBannerWarning());
        assertEquals(2, login.getLoginFeatures().size());
        assertTrue(login.hasSupportOptions());
        // The more-info address carries the long banner text URL-encoded, with spaces written as
        // "+".
        assertEquals("https://www.health-portal.example/mychart/Authentication/Login/MoreInfo?text=Down+from+1+to+3+AM", login.getMoreInfoEpicHttp());
        assertFalse(login.areOtherLoginMethodsAvailable(context));
        assertEquals("Username", login.getUsernameText(context));

        // A 120-character banner text is shown as its first 100 characters followed by an
        // ellipsis.
        login.setInfoBannerShortText(new String(new char[120]).replace('\0', 'x'));
        assertEquals(new String(new char[100]).replace('\0', 'x') + "…", login.getInfoBannerText(context));
        // This organisation's logo is expected to come from a cacheable image source.
        assertTrue(login.getOrgLogo(context) instanceof ICacheableImageDataSource);
        // A dark colour such as rgb(10, 30, 80) is kept as the primary colour.
        login.setPrimaryColor(context, Color.rgb(10, 30, 80));
        assertEquals(Color.rgb(10, 30, 80), login.getPrimaryColor());
        // A very light colour such as rgb(250, 250, 200) is replaced by the library's subtle text
        // colour resource.
        login.setPrimaryColor(context, Color.rgb(250, 250, 200));
        assertEquals(context.getColor(R.color.wp_SubtleTextColor), login.getPrimaryColor());

        // The cache gives back the parsed features by organisation id and the "vendor" key, in
        // their original order.
        OrganizationLogin cached = LoginConfigCache.getCachedLogin(context, "ORG2", "vendor");
        assertEquals(2, cached.getLoginFeatures().size());
        assertEquals("epichttp://billpay", cached.getLoginFeatures().get(0).getUri());
        // A second instance, made without a callback, answers the banner text at once.
        OrganizationLogin again = OrganizationLogin.getInstance(context, pb, "vendor", null);
        assertEquals("Maintenance tonight", again.getInfoBannerText(context));
        server.shutdown();
    }

    @Test
    public void theBrandedAppsOwnOrganizationWithoutALogoUsesTheBrandingBanner() {
        // The configuration URL points at an unreachable local port, so the logo has to come from
        // a local drawable instead.
        OrganizationLogin login = OrganizationLogin.getInstance(context, entry("UCIH", "http://localhost:1/none.xml"), "v2", null);
        assertTrue(login.getOrgLogo(context) instanceof LocalImageDataSource);
        assertNotNull(((LocalImageDataSource) login.getOrgLogo(context)).getDrawable());
    }

    @Test
    public void collapsibleLabelsStackWhenATextNeedsMoreThanHalfTheRow() {
        // A fixed 400-pixel row gives the half-row rule a known threshold of 200 pixels.
        LinearLayout row = new LinearLayout(context);
        CollapsibleLabels labels = new CollapsibleLabels(context);
        row.addView(labels, new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT));
        final boolean[] tapped = {false};
        // The link's handler returns kotlin Unit because the callback is a Kotlin function type.
        labels.bindLabels("Forgot?", "Reset", Color.BLUE, () -> {
            tapped[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        layout(row);
        LinearLayout group = labels.findViewById(R.id.wp_group);
        // Two short texts fit side by side.
        assertEquals(LinearLayout.HORIZONTAL, group.getOrientation());
        labels.findViewById(R.id.wp_link).performClick();
        assertTrue(tapped[0]);

        // A hint that needs more than 200 pixels switches the group to vertical.
        labels.bindLabels("A much longer hint that needs far more than half of the row", "Reset", Color.BLUE, () -> kotlin.Unit.INSTANCE);
        layout(row);
        assertEquals(LinearLayout.VERTICAL, group.getOrientation());

        // A null link text hides the link group and clears the link's text.
        labels.bindLabels("Forgot?", null, Color.BLUE, () -> kotlin.Unit.INSTANCE);
        assertEquals(View.GONE, labels.findViewById(R.id.wp_link_group).getVisibility());
        assertEquals("", ((TextView) labels.findViewById(R.id.wp_link)).getText().toString());
    }

    /**
     * Measures and lays out twice at 400 pixels wide and at most 200 tall; the second pass uses a
     * height one pixel larger, so the bounds change and the row is laid out again with anything
     * the first pass changed.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 400, view.getMeasuredHeight());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 400, view.getMeasuredHeight() + 1);
    }

    @Test
    public void aReportableIssueKeepsTheConnectionsAnswerParcelsAndIsPosted() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first response answers the failing data call with 503; the second answers the posted
        // report.
        server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        server.enqueue(new MockResponse().setBody("{\"Success\":true}"));
        server.start();
        // Only opening the connection; the issue is expected to read its status code, 503, from
        // it.
        HttpURLConnection failed = (HttpURLConnection) server.url("/mychart/api/data").url().openConnection();
        ReportableIssue issue = new ReportableIssue(entry("UCIH", null), failed, context);
        assertEquals(503, issue.getStatusCode());
        assertTrue(issue.isException());
        assertEquals("UCIH", issue.getOrgID());
        assertEquals("MOBILE", issue.getDataType());

        // Writes the issue into a Parcel and rewinds with setDataPosition(0) before reading a copy
        // back.
        Parcel parcel = Parcel.obtain();
        issue.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ReportableIssue copy = ReportableIssue.CREATOR.createFromParcel(parcel);
        assertEquals(503, copy.getStatusCode());
        assertEquals(issue.getUrl(), copy.getUrl());
        assertEquals("MOBILE", copy.getDataType());

        // Points the report service at the mock server, with the trailing slash removed from its
        // URL.
        WebService.setServiceUrl(ReportableIssue.EPIC_REPORT_SERVICE, server.url("/issue-reports").toString().replaceAll("/$", ""));
        issue.prepareAndSend();
        // The first request taken is the failed data call made when the issue read its status; the
        // second is the posted report.
        server.takeRequest(5, TimeUnit.SECONDS);
        // The report body is JSON whose field names are checked below.
        JsonObject sent = new Gson().fromJson(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), JsonObject.class);
        assertEquals("UCIH", sent.get("OrgID").getAsString());
        assertEquals(503, sent.get("HttpStatusCode").getAsInt());
        assertEquals("MOBILE", sent.get("ConnectionType").getAsString());
        assertTrue(sent.has("StackTrace"));
        server.shutdown();
    }

    @Test
    public void theComponentInterfacesNestedTypesAnswerAsWritten() {
        IAuthenticationComponentAPI.LoginRequest request = new IAuthenticationComponentAPI.LoginRequest(entry("UCIH", null), "pat", "secret",
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, false);
        assertFalse(request.shouldRememberUsername());
        assertEquals("pat", request.getUsername());
        // fromValue maps 2 to PreloginCovidStatus and an unknown 3 to null.
        assertEquals(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, IAuthenticationComponentAPI.RestrictedAccessTokenType.fromValue(2));
        assertNull(IAuthenticationComponentAPI.RestrictedAccessTokenType.fromValue(3));
        // Gson writes this constant as the quoted string "2".
        assertEquals("\"2\"", new Gson().toJson(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus));
        // fromId maps 3 to ONBOARDING_SCREEN, while an unknown 7 falls back to NONE instead of
        // null.
        assertEquals(IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN, IHomePageComponentAPI.HomepageOverlayType.fromId(3));
        assertEquals(IHomePageComponentAPI.HomepageOverlayType.NONE, IHomePageComponentAPI.HomepageOverlayType.fromId(7));
    }
}
