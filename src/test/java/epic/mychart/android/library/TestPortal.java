/*
 * Static helpers for tests of screens that use the portal library. pointAt should run before a
 * screen sends requests, since it rewrites the organisation's server URL in place. signIn starts a
 * session without any network call. runStartedLogin needs the host to have already started an
 * activity for result; it builds that activity, waits for it to finish and passes its result back.
 */
package epic.mychart.android.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brivitra.patientengagement.core.session.Organization;
import com.brivitra.patientengagement.core.session.Patient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import epic.mychart.android.library.api.authentication.WPLoginActivity;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Test helper: points the organisation's entry at a MockWebServer, signs a session in directly,
 * and runs the library's sign-in activity that a screen started, handing its result back.
 */
public class TestPortal {

    public static void pointAt(MockWebServer server) {
        try {
            // serverUrl is private, so it is set by reflection. The value is the server's URL with
            // /mychart appended, which is why request paths start with /mychart.
            Field url = Organization.class.getDeclaredField("serverUrl");
            url.setAccessible(true);
            url.set(MyChartApplicationComponent.get().getOrganization(), server.url("/mychart").toString());
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers need not declare them.
            throw new IllegalStateException(e);
        }
    }

    public static UserContext signIn(String name, int patientIndex, String... features) {
        MyChartApplicationComponent component = MyChartApplicationComponent.get();
        // The token is "token-" plus the name. The features become a list, which is empty when
        // none are passed.
        UserContext user = new UserContext(name, "token-" + name, component.getOrganization(), java.util.Arrays.asList(features));
        component.startSession(user, new PatientContext(new Patient(name, patientIndex)));
        return user;
    }

    /**
     * Waits on the main looper, up to 5 s, until the condition holds.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about 5 s. If the condition never holds, it returns
        // without failing, and the caller's next assertion reports the problem.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    public static void runStartedLogin(Activity host) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The login activity is built from the host's own intent, so it sees that intent's extras.
        WPLoginActivity login = Robolectric.buildActivity(WPLoginActivity.class, started.intent).setup().get();
        await(login::isFinishing);
        // receiveResult delivers the login's result code and data to the host as the result of
        // that intent. The idle then runs whatever the host posts in response.
        shadowOf(host).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
