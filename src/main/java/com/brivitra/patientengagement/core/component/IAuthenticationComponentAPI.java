package com.brivitra.patientengagement.core.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

@SuppressWarnings("unused")
public interface IAuthenticationComponentAPI extends IComponentAPI {
    /**
     * Value holder for one login attempt. Fields are set only in the constructors and have no
     * setters, so a request cannot change after it is built.
     */
    class LoginRequest {
        public enum AuthType {
            PASSWORD, DEVICE_TOKEN, TOKEN
        }

        private IPhonebookEntry _phonebookEntry;
        private String _username;
        private String _authValue;
        private AuthType _authType;
        /**
         * Tells the consumer whether _authValue is already encrypted or still in its raw form.
         * Nothing here checks it against the value.
         */
        private boolean _authValueEncrypted;
        private boolean _saveUsername;

        /**
         * Constructs a LoginRequest that does not remember the username.
         */
        public LoginRequest(IPhonebookEntry phonebookEntry, String username, String authValue, AuthType authType, boolean authValueEncrypted) {
            // Delegates with rememberUser set to false, so shouldRememberUsername() returns false
            // for requests built this way.
            this(phonebookEntry, username, authValue, authType, authValueEncrypted, false);
        }

        /**
         * Arguments are stored as given, with no null checks, so every getter can return null if
         * the caller passed null.
         */
        public LoginRequest(IPhonebookEntry phonebookEntry, String username, String authValue, AuthType authType, boolean authValueEncrypted, boolean rememberUser) {
            _phonebookEntry = phonebookEntry;
            _username = username;
            _authValue = authValue;
            _authType = authType;
            _authValueEncrypted = authValueEncrypted;
            // The rememberUser argument is stored here and read back through
            // shouldRememberUsername().
            _saveUsername = rememberUser;
        }

        public IPhonebookEntry getPhonebookEntry() {
            return _phonebookEntry;
        }

        public AuthType getAuthType() {
            return _authType;
        }

        public String getUsername() {
            return _username;
        }

        public String getAuthValue() {
            return _authValue;
        }

        public boolean isAuthValueEncrypted() {
            return _authValueEncrypted;
        }

        public boolean shouldRememberUsername() {
            return _saveUsername;
        }
    }

    /**
     * Extra passed as an intent parameter to designate whether the Organization Selection screen should be presented.
     */
    String EXTRA_AUTO_START_ORG_SELECTION = "OrgSelectionScreen";

    /**
     * Result code for returning to the option to continue login.
     */
    int RESULT_CONTINUE_LOGIN = 10000;

    /**
     * Result code for returning to the user being forcibly logged out.
     */
    int RESULT_FORCE_LOGOUT = 10001;

    /**
     * Extra passed as an intent parameter to signal a user canceled two factor workflow.
     */
    String EXTRA_TWO_FACTOR_USER_CANCELED = "twoFactorUserCanceled";

    /**
     * Extra passed as an intent parameter to signal that two factor started and completed its workflow.
     */
    String EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE = "twoFactorWorkflowComplete";

    /**
     * Extra passed as an intent parameter to signal that the Terms And Conditions in MyChart started and completed its workflow.
     */
    String EXTRA_TERMS_CONDITIONS_WORKFLOW_COMPLETE = "termsConditionsWorkflowComplete";

    /**
     * Extra passed as an intent parameter to signal that the Password Change workflow in MyChart started and completed its workflow.
     */
    String EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE = "passwordChangeWorkflowComplete";

    /**
     * Extra passed as an intent parameter to signal that workflows started during MyChart ref tasks had completed.
     */
    String EXTRA_MYCHART_REF_TASKS_COMPLETE = "mychartRefTasksComplete";

    /**
     * Action broadcasted to signal that two factor started and completed its workflow.
     */
    String ACTION_TWO_FACTOR_FINISHED = "twoFactorFinished";

    /**
     * Action broadcasted to signal that the Terms And Conditions in MyChart started and completed its workflow.
     */
    String ACTION_TERMS_CONDITIONS_FINISHED = "termsConditionsFinished";

    /**
     * Action broadcasted to signal that the Password Change workflow in MyChart started and completed its workflow.
     */
    String ACTION_PASSWORD_CHANGE_FINISHED = "passwordChangeFinished";

    /**
     * Action broadcasted to signal that workflows started during MyChart ref tasks had completed.
     */
    String ACTION_MYCHART_REF_TASKS_FINISHED = "mychartRefTasksFinished";

    enum RestrictedAccessTokenType {
        @SerializedName("2")
        PreloginCovidStatus(2);

        private int _value;

        RestrictedAccessTokenType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear scan over values(). An unknown number returns null, not a default, so callers
         * must check for null. For example, fromValue(2) gives PreloginCovidStatus and
         * fromValue(5) gives null.
         */
        public static RestrictedAccessTokenType fromValue(int value) {
            for (RestrictedAccessTokenType restrictedAccessTokenType : values()) {
                if (restrictedAccessTokenType.getValue() == value) {
                    return restrictedAccessTokenType;
                }
            }

            return null;
        }
    }

    /**
     * Callback for a restricted-access-token login. onLogin receives the resulting PatientContext,
     * and onError receives a message string.
     */
    interface IRestrictedAccessTokenLoginListener {
        void onLogin(PatientContext patientProxyUserContext);

        void onError(String errorMessage);
    }

    interface ICreateRestrictedAccessTokenListener {
        void onSuccess();

        void onError(String errorMessage);
    }

    /**
     * A stored restricted access token. hasValues() reports whether it holds data, and the token
     * is looked up by type and username through the methods below.
     */
    interface IRestrictedAccessToken {
        RestrictedAccessTokenType getTokenType();

        boolean hasValues();

        String getOrgId();

        String getUsername();
    }

    interface IPhonebookEntry {
        String getOrgId();

        String getMyChartBrandName();

        String getOrgLogoUrl();

        String getUrl();

        String getLoginConfigFileUrl();

        String getWebsiteName();

        String getWebsiteBrandingUrl();

        String getFaqUrl();

        String getSupportEmailAddress();

        String getSupportPhoneNumber();

        /**
         * The color getters take a Context, and implementations resolve the color against it. They
         * return an int color value.
         */
        int getLoginStatusBarColor(Context context);

        int getLoginBackgroundColor(Context context);

        int getNeutralButtonColor(Context context);

        int getNeutralButtonTextColor(Context context);

        boolean hasPasscodeSetUp();

        boolean hasBiometricsSetUp(Context context);

        void removeSecondaryLogin(Context context);

        /**
         * A wildcard collection. Callers can read host strings from it but cannot add elements,
         * except null, through this reference.
         */
        Collection<? extends String> getAllowedHosts();

        boolean hasPreloginBuild();

        String getUsernameText();

        String getPasswordText();

        String getCustomLoginUrl();

        String getSavedUsername();

        void saveUsername(String username);

        boolean getRememberUsernameSetting();

        void setRememberUsernameSetting(boolean saveUsername);

        void deleteRememberUserSetting();

        void deleteSavedUsername();

        /**
         * Returns a boxed Boolean, unlike the other flags, so it may be null. Unboxing it directly
         * into a boolean would throw a NullPointerException.
         */
        Boolean hasSupportOptions();

        boolean isUsernamePasswordLoginAllowed();
    }

    /**
     * Serializable so that an instance can be put into an Intent or Bundle, for example the one
     * passed to getIntentForTwoFactorEnrollment.
     */
    interface ITwoFactorInformation extends Serializable {

        /**
         * Whether the current user is opt'd in for Two Factor.
         *
         * @return {@code true} if user has opt'd in (aka turned on) Two Factor in the server.
         */
        boolean isOptedIn();

        /**
         * Whether a user can adjust their Two Factor settings.
         *
         * @return {@code true} if a user can turn on/off Two Factor.
         */
        boolean allowOptIn();
    }

    Class<? extends Activity> getClassForLogin();

    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    /**
     * The two-factor method options arrive as a plain String array. The two surrogate strings are
     * passed through for the authentication step.
     */
    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, String[] twoFactorMethodOptions, boolean shouldCheckRememberDevice, String authCodeSurrogate, String authHeaderKeySurrogate);

    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType restrictedAccessTokenType, IPhonebookEntry phonebookEntry, IPETheme theme, IRestrictedAccessTokenLoginListener listener);

    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType restrictedAccessTokenType, String serverTimeZone, ICreateRestrictedAccessTokenListener listener);

    /**
     * Takes the same arguments as createRestrictedAccessToken and reports back through the same
     * listener type.
     */
    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType restrictedAccessTokenType, String serverTimeZone, ICreateRestrictedAccessTokenListener listener);

    IAuthenticationComponentAPI.IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType restrictedAccessTokenType);

    /**
     * shouldClearAuthToken decides whether the auth token is cleared along with the restricted
     * access token for that type.
     */
    void removeRestrictedAccessToken(UserContext userContext, RestrictedAccessTokenType restrictedAccessTokenType, boolean shouldClearAuthToken);

    /**
     * The lookup is keyed by both token type and username.
     */
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType restrictedAccessTokenType, String username);

    boolean hasCurrentRestrictedAccessSession();

    IPEOrganization getCurrentRestrictedAccessOrganization();

    void clearCurrentRestrictedAccessSession();

    void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> onFinishedListener, OnWebServiceErrorListener onErrorListener);

    boolean supportsTwoFactorOptIn(UserContext userContext);

    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation currentTwoFactorInformation);

    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext);
}
