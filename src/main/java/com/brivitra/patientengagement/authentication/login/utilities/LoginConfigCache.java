/*
 * Keeps organisation logins in memory and in private shared preferences as Gson JSON, and fills a
 * login from its organisation's XML configuration file. getCachedLogin and cacheLogin register a
 * login under its organisation-and-vendor key in two parallel lists. save writes a login back only
 * when that exact instance is registered, found by identity. loadLoginConfig downloads and parses
 * on a new thread, then fills, saves and calls back on the main thread, so a login that was never
 * registered is filled but not persisted.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.brivitra.patientengagement.authentication.login.models.Banner;
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.config.Feature;
import com.brivitra.patientengagement.authentication.login.models.config.InfoBanner;
import com.brivitra.patientengagement.authentication.login.models.data.LoginFeature;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.google.gson.Gson;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The organisations' logins, cached per organisation and vendor as Gson JSON in preferences, and
 * their loading from the organisation's login configuration file.
 */
public class LoginConfigCache {
    /**
     * Name of the preferences file; each entry's key is orgId|vendor and its value is the login's
     * JSON.
     */
    private static final String PREFERENCES = "wp_login_config_cache";
    /** The logins handed out, by organisation and vendor. */
    private static final List<String> keys = new ArrayList<>();
    /**
     * Parallel to keys: keys.get(i) is the key under which logins.get(i) was registered, and
     * register always grows both lists together.
     */
    private static final List<OrganizationLogin> logins = new ArrayList<>();

    public interface LoginLoadCallback {
        void onLoginConfigLoaded(OrganizationLogin login);

        void onLoginConfigFailed(OrganizationLogin login);
    }

    /**
     * Joins the parts with a bar, so org 42 and vendor X give "42|X"; a null part appears as
     * "null".
     */
    private static String key(String orgId, String vendor) {
        return orgId + "|" + vendor;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The cached login of the organisation and vendor, or null.
     */
    public static synchronized OrganizationLogin getCachedLogin(Context context, String orgId, String vendor) {
        // A miss returns null without touching the in-memory lists.
        String json = preferences(context).getString(key(orgId, vendor), null);
        if (json == null) {
            return null;
        }
        OrganizationLogin login = new Gson().fromJson(json, OrganizationLogin.class);
        // Each call deserialises a fresh object and replaces the one registered for the key, so
        // save and indexOfCachedLogin recognise only the instance from the latest call.
        register(key(orgId, vendor), login);
        return login;
    }

    /**
     * Caches a new login of the organisation and vendor.
     */
    public static synchronized void cacheLogin(Context context, OrganizationLogin login, String orgId, String vendor) {
        // Registering must come first, because save looks the login up by identity and writes
        // nothing for an unregistered one.
        register(key(orgId, vendor), login);
        save(context, login);
    }

    /**
     * An existing key has its login replaced in place, so each key appears only once.
     */
    private static void register(String key, OrganizationLogin login) {
        int index = keys.indexOf(key);
        if (index >= 0) {
            logins.set(index, login);
        } else {
            keys.add(key);
            logins.add(login);
        }
    }

    /**
     * The login's place in the cache, or -1 when the cache did not hand it out.
     */
    public static synchronized int indexOfCachedLogin(Context context, OrganizationLogin login) {
        // Compares references rather than equals, so an equal login that was deserialised
        // separately is not found.
        for (int i = 0; i < logins.size(); i++) {
            if (logins.get(i) == login) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when the login is not registered.
     */
    private static synchronized void save(Context context, OrganizationLogin login) {
        int index = indexOfCachedLogin(context, login);
        if (index >= 0) {
            preferences(context).edit().putString(keys.get(index), new Gson().toJson(login)).apply();
        }
    }

    /**
     * Fetches the organisation's login configuration file off the main thread, fills the login
     * with its banner and features (in the user's language), saves it and calls back on the main
     * thread.
     */
    public static void loadLoginConfig(final Context context, final OrganizationLogin login, final IAuthenticationComponentAPI.IPhonebookEntry pb,
                                       String vendor, final LoginLoadCallback callback) {
        // Created on the calling thread but bound to the main looper, so the posted work runs on
        // the main thread whichever thread calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LoginConfigurationFile file = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(pb.getLoginConfigFileUrl()).openConnection();
                // The stream is closed and the connection disconnected even when parsing throws.
                try (InputStream in = connection.getInputStream()) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    file = new LoginConfigurationFile();
                    file.parse(parser);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any exception from connecting, reading or parsing discards a partly parsed file,
                // so a half-read file is never filled in.
                file = null;
            }
            // A final copy is needed because the lambda cannot capture file, which is reassigned.
            final LoginConfigurationFile loaded = file;
            main.post(() -> {
                if (loaded == null) {
                    if (callback != null) {
                        callback.onLoginConfigFailed(login);
                    }
                    return;
                }
                // Filling and saving run on the main thread, using the language of the default
                // locale at that moment.
                fill(login, loaded, LocaleUtil.getLanguageLocale().getLanguage());
                save(context, login);
                if (callback != null) {
                    callback.onLoginConfigLoaded(login);
                }
            });
        }).start();
    }

    private static void fill(OrganizationLogin login, LoginConfigurationFile file, String language) {
        // Runs before anything from the file is set, so a reload does not add to what the login
        // held before.
        login.clearOutAllInfo();
        InfoBanner banner = file.getInfoBanner();
        // Without an InfoBanner element none of the banner setters are called.
        if (banner != null) {
            // Each banner part may be missing; a missing part gives null instead of an exception.
            login.setInfoBannerShortText(banner.getShortText() == null ? null : banner.getShortText().getValueForLanguage(language));
            login.setInfoBannerLongText(banner.getLongText() == null ? null : banner.getLongText().getValueForLanguage(language), false);
            login.setInfoBannerFeature(banner.getFeature() == null ? null : LoginFeature.from(banner.getFeature(), language));
            login.setBannerType(banner.isWarningBanner() ? Banner.BannerType.WARNING : Banner.BannerType.INFORMATIONAL);
        }
        // Both groups always exist, possibly empty, because the file object creates them when it
        // is built.
        for (Feature feature : file.getFeatures().getFeatures()) {
            login.addLoginFeature(LoginFeature.from(feature, language));
        }
        for (Feature feature : file.getSupportFeatures().getFeatures()) {
            login.addSupportFeature(LoginFeature.from(feature, language));
        }
        // Set only after a successful download and parse.
        login.setHasConfigData(true);
    }
}
