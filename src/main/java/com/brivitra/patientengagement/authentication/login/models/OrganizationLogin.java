/*
 * Holds one organization's login-screen setup: banner text, colors, feature and method lists,
 * field labels, and logo and background URLs. Gson maps the fields by their SerializedName keys,
 * and instances are stored in LoginConfigCache. getInstance finds or creates the cached object for
 * an org id and vendor name, attaches the phonebook entry, resets the transient flags and calls
 * ensureFullyLoaded, which hands the object to LoginConfigCache.loadLoginConfig to be filled
 * through the setters. Getters fill in defaults: resource strings for blank labels, shortened
 * banner text and a branded logo.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.data.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.data.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.LoginConfigCache;
import com.brivitra.patientengagement.authentication.login.utilities.LoginUrls;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.google.gson.annotations.SerializedName;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OrganizationLogin {


    /**
     * Kinds of login attempt
     */
    public enum LoginAttemptType {
        UsernamePassword,
        Biometric,
        Passcode,
        Token,
        Other
    }//End LoginAttemptType enum

    @SerializedName("ShortText")
    private String _shortText;
    @SerializedName("LongText")
    private String _longText;
    @SerializedName("LongTextHtml")
    private boolean _longTextHtml;
    @SerializedName("BannerFeature")
    private LoginFeature _bannerFeature;
    @SerializedName("PrimaryColor")
    private int _primaryColor;
    @SerializedName("BackgroundColor")
    private int _backgroundColor;
    @SerializedName("BackgroundImageUrl")
    private String _backgroundImageUrl;
    /**
     * Each list starts empty, so the add, clear and size calls work on a freshly constructed
     * instance.
     */
    @SerializedName("Features")
    private List<LoginFeature> _features = new ArrayList<>();
    @SerializedName("SupportFeatures")
    private List<LoginFeature> _supportFeatures = new ArrayList<>();
    @SerializedName("Methods")
    private List<LoginMethod> _loginMethods = new ArrayList<>();
    @SerializedName("PositiveButtonColor")
    private int _positiveButtonColor;
    @SerializedName("PositiveButtonTextColor")
    private int _positiveButtonTextColor;
    @SerializedName("NeutralButtonColor")
    private int _neutralButtonColor;
    @SerializedName("NeutralButtonTextColor")
    private int _neutralButtonTextColor;
    @SerializedName("BannerInformationColor")
    private int _bannerInformationalColor;
    @SerializedName("BannerWarningColor")
    private int _bannerWarningColor;
    @SerializedName("BannerType")
    private Banner.BannerType _bannerType;
    @SerializedName("UsernameText")
    private String _usernameText;
    @SerializedName("PasswordText")
    private String _passwordText;
    @SerializedName("Link Color")
    private int _linkColor;
    @SerializedName("StatusBarColor")
    private int _statusBarColor;

    //Fields to check origin of config data
    @SerializedName("HasConfigData")
    private boolean _hasConfigData = false;
    @SerializedName("HasBrandingData")
    private boolean _hasBrandingData = false;


    //Not serialized into the cache file
    private transient IAuthenticationComponentAPI.IPhonebookEntry _phonebook;
    @SerializedName("OrgLogoUrl")
    private String _orgLogoUrl;

    /**
     * Whether the full configuration load has already been started for this login.
     */
    private transient boolean _loadedData = false;

    /**
     * The last attempted login type.
     */
    private transient LoginAttemptType _lastAttemptType = LoginAttemptType.Other;

    /**
     * Constructs a generic OrganizationLogin, to be filled out later with data.
     */
    private OrganizationLogin() {
    }

    /**
     * Returns the cached OrganizationLogin for the given phonebook entry, or a new one, which it caches.
     *
     * @param context    The context that this exists in.
     * @param pb         The phonebook entry of the organization
     * @param vendorName The vendor name passed on to the configuration load
     * @param callback   A callback passed on to the configuration load
     * @return An OrganizationLogin for the given phonebook entry
     */
    public static OrganizationLogin getInstance(Context context, IAuthenticationComponentAPI.IPhonebookEntry pb, String vendorName, LoginConfigCache.LoginLoadCallback callback) {
        OrganizationLogin orgLogin;
        String orgId = pb.getOrgId();

        orgLogin = LoginConfigCache.getCachedLogin(context, orgId, vendorName);//Check the cache first

        if (orgLogin == null) {//Cache miss
            // The new object goes into the cache before loading because ensureFullyLoaded starts a
            // load only when indexOfCachedLogin finds this instance. An uncached object would
            // never be filled.
            orgLogin = new OrganizationLogin();
            LoginConfigCache.cacheLogin(context, orgLogin, orgId, vendorName);
        }

        // Reattached on every call, including cache hits, because the phonebook is not restored
        // from the cache and the configuration load receives it.
        orgLogin._phonebook = pb;

        //change flags to unloaded and unattempted
        orgLogin._loadedData = false;
        // Clearing _loadedData here means each getInstance call starts a new configuration load,
        // even when the instance came from the cache.
        orgLogin._lastAttemptType = LoginAttemptType.Other;

        // The vendor name and callback go unchanged to LoginConfigCache.loadLoginConfig.
        orgLogin.ensureFullyLoaded(context, vendorName, callback);

        return orgLogin;

    }//end getInstance

    /**
     * The add methods append without checking for duplicates. An equal feature added twice appears
     * twice.
     */
    public void addLoginFeature(LoginFeature feature) {
        _features.add(feature);
    }

    public void addLoginMethod(LoginMethod loginMethod) {
        _loginMethods.add(loginMethod);
    }

    public void addSupportFeature(LoginFeature feature) {
        _supportFeatures.add(feature);
    }

    /**
     * @return true if biometrics, passcode, or any login methods are available.
     */
    public boolean areOtherLoginMethodsAvailable(Context context) {
        // Checks biometrics first, then passcode, then configured methods, and returns on the
        // first hit. It needs the phonebook set by getInstance.
        if (getPhonebookEntry().hasBiometricsSetUp(context)) {
            return true;
        } else if (getPhonebookEntry().hasPasscodeSetUp()) {
            return true;
        } else if (getLoginMethods().size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void clearInfoBanner() {
        // Clears the three fields that hasInfoBanner and hasMoreInfo read, so both return false
        // afterward. The HTML flag and banner type keep their values.
        _shortText = null;
        _longText = null;
        _bannerFeature = null;
    }

    public void clearLoginFeatures() {
        _features.clear();
    }

    public void clearLoginMethods() {
        _loginMethods.clear();
    }

    public void clearOutAllInfo() {
        // Empties the banner and the three lists. Colors, labels, logo, background and the
        // has-data flags are left as they are.
        clearInfoBanner();
        clearLoginFeatures();
        clearLoginMethods();
        clearSupportFeatures();
    }

    public void clearSupportFeatures() {
        _supportFeatures.clear();
    }

    /**
     * Starts the full configuration load once, if this login is in the cache.
     *
     * @param context  The context of the login request
     * @param callback A callback passed on to the configuration load
     */
    public void ensureFullyLoaded(Context context, String vendorName, LoginConfigCache.LoginLoadCallback callback) {
        // Skips the load when the context is null, when the instance is not in the cache (index
        // -1), or when a load has already started.
        if (context != null
                && LoginConfigCache.indexOfCachedLogin(context, this) != -1
                && !_loadedData) {
            // The flag is set before loadLoginConfig runs, so repeat calls return early, including
            // any made while the load is in progress.
            _loadedData = true;
            LoginConfigCache.loadLoginConfig(context, this, _phonebook, vendorName, callback);
        }
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public ICacheableImageDataSource getBackgroundImage() {
        // Returns null for a blank URL, so callers must check for null.
        if (StringUtils.isNullOrWhiteSpace(_backgroundImageUrl)) {
            return null;
        } else {
            // The anonymous source reads the outer field on each getImageURL call, so a later
            // setBackgroundImageUrl is reflected.
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return _backgroundImageUrl;
                }
            };

        }
    }

    public int getBannerInformationalColor() {
        return _bannerInformationalColor;
    }

    public int getBannerWarningColor() {
        return _bannerWarningColor;
    }

    public String getInfoBannerText(Context context) {
        // Text longer than 100 characters is cut to its first 100 and put into the ellipsize
        // format string. For example, 150 characters become the first 100 plus the resource's
        // surrounding text, while exactly 100 is returned unchanged. Null is returned as null.
        if (_shortText != null && _shortText.length() > 100) {
            return context.getResources().getString(R.string.wp_ellipsize_long_banner, _shortText.substring(0, 100));
        } else {
            return _shortText;
        }
    }

    public LoginAttemptType getLastAttemptType() {
        return _lastAttemptType;
    }

    public int getLinkColor() {
        return _linkColor;
    }

    public List<LoginFeature> getLoginFeatures() {
        return _features;
    }

    public List<LoginMethod> getLoginMethods() {
        return _loginMethods;
    }

    public String getMoreInfoEpicHttp() {
        // A banner feature with a non-blank URI takes priority over long text.
        if (_bannerFeature != null && !StringUtils.isNullOrWhiteSpace(_bannerFeature.getUri())) {
            return _bannerFeature.getUri();
        } else if (!StringUtils.isNullOrWhiteSpace(_longText)) {
            try {
                // The long text itself becomes the query value. For example, "a b" encodes to
                // "a+b", giving MORE_INFO_BASE_URL + path + "?" + MORE_INFO_QUERY_PARAM + "=a+b".
                String encodedUrl = URLEncoder.encode(_longText, "UTF-8");
                // The HTML flag set in setInfoBannerLongText decides which path is used.
                String openAPIRequestPath = _longTextHtml ? LoginUrls.MORE_INFO_HTML_PATH : LoginUrls.MORE_INFO_PATH;
                return LoginUrls.MORE_INFO_BASE_URL + openAPIRequestPath
                        + "?" + LoginUrls.MORE_INFO_QUERY_PARAM + "=" + encodedUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned when there is no usable URI or long text, or when encoding throws. This can
        // happen even when hasMoreInfo is true, for a banner feature with a blank URI and no long
        // text.
        return "";
    }

    /**
     * @return The neutral (non-critical) button Color
     */
    public int getNeutralButtonColor() {
        return _neutralButtonColor;
    }

    /**
     * @return The neutral(non-critical) button text color
     */
    public int getNeutralButtonTextColor() {
        return _neutralButtonTextColor;
    }

    public String getOrgId() {
        // Needs _phonebook, which getInstance sets.
        return _phonebook.getOrgId();
    }

    public IImageDataSource getOrgLogo(Context context) {
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The bundled drawable is used only when all four conditions hold: the application API
        // exists, the app is branded, this org is the branded org, and no logo URL is set.
        if (appAPI != null && appAPI.isBrandedApp() && getOrgId().equals(appAPI.getBrandedAppOrgId(context)) && StringUtils.isNullOrWhiteSpace(_orgLogoUrl)) {
            //Using branded app default image from resources
            return new LocalImageDataSource(context, R.drawable.branding_login_banner);
        } else {
            // In every other case a URL source is returned, even when _orgLogoUrl is null or
            // blank. It reads the field at call time.
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return _orgLogoUrl;
                }
            };
        }
    }

    public String getPasswordText(Context context) {
        // A blank or null configured label falls back to the localized default string.
        return StringUtils.isNullOrWhiteSpace(_passwordText) ? context.getResources().getString(R.string.wp_login_password) : _passwordText;
    }

    public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry() {
        return _phonebook;
    }

    /**
     * @return The positive (primary) button Color
     */
    public int getPositiveButtonColor() {
        return _positiveButtonColor;
    }

    /**
     * @return The positive (primary) button text Color
     */
    public int getPositiveButtonTextColor() {
        return _positiveButtonTextColor;
    }

    public int getPrimaryColor() {
        return _primaryColor;
    }

    public int getStatusBarColor() {
        return _statusBarColor;
    }

    public List<LoginFeature> getSupportFeatures() {
        return _supportFeatures;
    }

    public String getUsernameText(Context context) {
        return StringUtils.isNullOrWhiteSpace(_usernameText) ? context.getResources().getString(R.string.wp_login_username) : _usernameText;
    }

    public boolean hasBrandingData() {
        return _hasBrandingData;
    }

    public boolean hasConfigData() {
        return _hasConfigData;
    }

    public boolean hasInfoBanner() {
        return !StringUtils.isNullOrWhiteSpace(_shortText);
    }

    public boolean hasMoreInfo() {
        // True when a banner feature is set, even if its URI is blank.
        return !StringUtils.isNullOrWhiteSpace(_longText) || _bannerFeature != null;
    }

    public boolean hasSupportOptions() {
        // True when the configuration supplies support features or the phonebook entry reports its
        // own support options.
        return getSupportFeatures().size() > 0 || getPhonebookEntry().hasSupportOptions();
    }

    public boolean isBannerWarning() {
        // A null banner type counts as informational.
        return _bannerType == Banner.BannerType.WARNING;
    }

    public void setBackgroundColor(int _backgroundColor) {
        this._backgroundColor = _backgroundColor;
    }

    public void setBackgroundImageUrl(String url) {
        _backgroundImageUrl = url;
    }

    public void setBannerInformationalColor(int color) {
        _bannerInformationalColor = color;
    }

    public void setBannerType(Banner.BannerType _bannerType) {
        this._bannerType = _bannerType;
    }

    public void setBannerWarningColor(int color) {
        _bannerWarningColor = color;
    }

    public void setHasBrandingData(boolean hasBrandingData) {
        _hasBrandingData = hasBrandingData;
    }

    public void setHasConfigData(boolean hasConfigData) {
        _hasConfigData = hasConfigData;
    }

    public void setInfoBannerFeature(LoginFeature feature) {
        _bannerFeature = feature;
    }

    public void setInfoBannerLongText(String longText, boolean longTextHtml) {
        _longText = longText;
        _longTextHtml = longTextHtml;
    }

    public void setInfoBannerShortText(String shortText) {
        _shortText = shortText;
    }

    /**
     * Not persisted, and reset to Other by every getInstance call.
     */
    public void setLastAttemptType(LoginAttemptType _lastAttemptType) {
        this._lastAttemptType = _lastAttemptType;
    }

    public void setLinkColor(int linkColor) {
        _linkColor = linkColor;
    }

    /**
     * @param _neutralButtonColor The neutral button color
     */
    public void setNeutralButtonColor(int _neutralButtonColor) {
        this._neutralButtonColor = _neutralButtonColor;
    }

    /**
     * @param _neutralButtonTextColor The neutral button text color
     */
    public void setNeutralButtonTextColor(int _neutralButtonTextColor) {
        this._neutralButtonTextColor = _neutralButtonTextColor;
    }

    public void setOrgLogo(String orgLogo) {
        _orgLogoUrl = orgLogo;
    }

    public void setPasswordText(String _passwordText) {
        this._passwordText = _passwordText;
    }

    /**
     * @param _positiveButtonColor The positive button color
     */
    public void setPositiveButtonColor(int _positiveButtonColor) {
        this._positiveButtonColor = _positiveButtonColor;
    }

    /**
     * @param _positiveButtonTextColor The positive button text color
     */
    public void setPositiveButtonTextColor(int _positiveButtonTextColor) {
        this._positiveButtonTextColor = _positiveButtonTextColor;
    }

    public void setPrimaryColor(Context context, int primary) {
        // Keeps the given color only when ColorUtil picks white as the text color to contrast with
        // it. Otherwise the subtle text color resource is stored in its place, so getPrimaryColor
        // may differ from the value passed in.
        if (ColorUtil.getContrastingTextColor(context, primary) == context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White)) {
            _primaryColor = primary;
        } else {
            _primaryColor = context.getResources().getColor(R.color.wp_SubtleTextColor);
        }
    }

    public void setStatusBarColor(int _statusBarColor) {
        this._statusBarColor = _statusBarColor;
    }

    public void setUsernameText(String _usernameText) {
        this._usernameText = _usernameText;
    }
}//End OrganizationLogin
