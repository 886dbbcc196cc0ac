/*
 * Runs one sign-in per launch: onCreate chooses the endpoint and parameters from the mode extra,
 * runs the web service, then finishes. Password mode sends the username and password. Passcode and
 * biometric modes first check the stored flags, then send the username and device token kept by
 * SecondaryLoginStore. A success stores the new token and flags (password mode only), starts the
 * session and restarts the idle timer. Every failure goes through fail, whose result name
 * WPAPIAuthentication.getLoginResult reads back.
 */
package epic.mychart.android.library.api.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.Organization;
import com.brivitra.patientengagement.core.session.Patient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceException;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;
import com.google.gson.Gson;

import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.authentication.FingerprintReader;
import epic.mychart.android.library.general.MyChartApplicationComponent;

/**
 * Runs one sign-in against the organisation's portal server and finishes with its result: RESULT_OK
 * with the session started, or RESULT_CANCELED carrying the WPLoginResult.
 */
public class WPLoginActivity extends AppCompatActivity {
    /**
     * Holds a WPLoginResult name on failure; it is package-visible so getLoginResult can read it.
     */
    static final String EXTRA_LOGIN_RESULT = "epic.mychart.android.library.LOGIN_RESULT";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_USERNAME = "username";
    private static final String EXTRA_SECRET = "secret";
    private static final String MODE_PASSWORD = "password";
    private static final String MODE_PASSCODE = "passcode";
    private static final String MODE_BIOMETRIC = "biometric";

    static Intent makePasswordIntent(Context context, String username, String password) {
        return new Intent(context, WPLoginActivity.class).putExtra(EXTRA_MODE, MODE_PASSWORD)
                .putExtra(EXTRA_USERNAME, username).putExtra(EXTRA_SECRET, password);
    }

    static Intent makePasscodeIntent(Context context, String passcode) {
        return new Intent(context, WPLoginActivity.class).putExtra(EXTRA_MODE, MODE_PASSCODE).putExtra(EXTRA_SECRET, passcode);
    }

    static Intent makeBiometricIntent(Context context) {
        return new Intent(context, WPLoginActivity.class).putExtra(EXTRA_MODE, MODE_BIOMETRIC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation sends the request; a recreated activity does not send it again.
        if (savedInstanceState != null) {
            return;
        }
        String mode = getIntent().getStringExtra(EXTRA_MODE);
        String secret = getIntent().getStringExtra(EXTRA_SECRET);
        // Each endpoint path is appended to this organisation's server URL.
        final Organization organization = MyChartApplicationComponent.get().getOrganization();
        final WebService<LoginResponse> service = new WebService<>(true);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(LoginResponse.class));
        final String username;
        if (MODE_PASSWORD.equals(mode)) {
            username = getIntent().getStringExtra(EXTRA_USERNAME);
            service.setUrl(organization.getServerUrl() + "/api/login");
            service.addParameter("Username", username);
            service.addParameter("Password", secret);
        } else {
            // Username and token come from the store, so both are null when no password sign-in
            // was saved.
            username = SecondaryLoginStore.getUsername(this);
            service.addParameter("Username", username);
            service.addParameter("DeviceToken", SecondaryLoginStore.getDeviceToken(this));
            if (MODE_PASSCODE.equals(mode)) {
                // Checked before any request: with nothing stored, the activity finishes at once
                // with SECONDARY_LOGIN_PASSCODE_NOT_SET.
                if (!SecondaryLoginStore.isPasscodeEnabled(this)) {
                    fail(WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_PASSCODE_NOT_SET);
                    return;
                }
                service.setUrl(organization.getServerUrl() + "/api/login/passcode");
                service.addParameter("Passcode", secret);
            } else {
                // Checked before the fingerprint prompt, so without stored biometric set-up the
                // user is never prompted.
                if (!SecondaryLoginStore.isBiometricEnabled(this)) {
                    fail(WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_BIOMETRIC_NOT_AVAILABLE);
                    return;
                }
                service.setUrl(organization.getServerUrl() + "/api/login/token");
            }
        }
        // Copied into a final local so the completion lambda can capture it.
        final boolean passwordLogin = MODE_PASSWORD.equals(mode);
        service.setCompleteListener(response -> {
            if (passwordLogin) {
                // Only a password sign-in replaces the stored token and flags; passcode and
                // biometric successes leave them unchanged.
                SecondaryLoginStore.save(this, username, response.deviceToken, response.passcodeSetUp, response.biometricSetUp);
            }
            MyChartApplicationComponent.get().startSession(new UserContext(response.name, response.token, organization, response.features),
                    new PatientContext(new Patient(response.name, response.patientIndex)));
            // Must come after startSession, because resetTimer schedules the timeout only while a
            // user context exists.
            WPAPIIdleTimer.resetTimer();
            setResult(RESULT_OK);
            finish();
        });
        service.setErrorListener(this::onError);
        if (MODE_BIOMETRIC.equals(mode)) {
            // The request runs only from the callback passed to the fingerprint reader, so it is
            // sent only if that callback is invoked.
            FingerprintReader.authenticate(this, service::run);
        } else {
            service.run();
        }
    }

    private void onError(WebServiceException exception) {
        // A negative status code is treated as a network error; any other status goes on to parse
        // the body.
        if (exception.getStatusCode() < 0) {
            fail(WPAPIAuthentication.WPLoginResult.NETWORK_ERROR);
            return;
        }
        WPAPIAuthentication.WPLoginResult result = WPAPIAuthentication.WPLoginResult.SERVER_ERROR;
        try {
            // Gson throws a RuntimeException for a body it cannot read as this shape, and the
            // catch below handles it; a null or empty body gives null.
            LoginResponse response = new Gson().fromJson(exception.getResponse(), LoginResponse.class);
            if (response != null && response.error != null) {
                result = resultForError(response.error);
            }
        } catch (RuntimeException ignored) {
            // not a sign-in answer: a server error
        }
        // These two results wipe the store. Until a password sign-in succeeds again, the next
        // passcode or biometric sign-in then fails locally as not set up.
        if (result == WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                || result == WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_PASSWORD_CHANGE) {
            SecondaryLoginStore.clear(this);
        }
        fail(result);
    }

    private static WPAPIAuthentication.WPLoginResult resultForError(String error) {
        // Unknown error texts map to SERVER_ERROR; a null text never arrives because the caller
        // checks for it.
        switch (error) {
            case "InvalidCredentials":
                return WPAPIAuthentication.WPLoginResult.INVALID_CREDENTIALS;
            case "InvalidPasscode":
                return WPAPIAuthentication.WPLoginResult.INVALID_PASSCODE;
            case "InvalidAuthToken":
                return WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_INVALID_AUTH_TOKEN;
            case "PasswordChanged":
                return WPAPIAuthentication.WPLoginResult.SECONDARY_LOGIN_PASSWORD_CHANGE;
            default:
                return WPAPIAuthentication.WPLoginResult.SERVER_ERROR;
        }
    }

    private void fail(WPAPIAuthentication.WPLoginResult result) {
        // getLoginResult reads this name back through valueOf.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_LOGIN_RESULT, result.name()));
        finish();
    }
}
