/*
 * Holds the app's branding, URL, web-content and button settings, read from the AppConfig.json
 * asset. The constructor parses the asset with Gson into a temporary instance, and copyFrom moves
 * each field into this one. Along the way, colour strings, including those on buttons and their
 * nested links, are rewritten. If the asset cannot be read or parses to null, every field keeps
 * its Java default (null, 0 or false).
 */
package edu.uci.health.MyUCIHealth1;

import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class MHConfiguration {
    public String appleId;
    public String customUrlScheme;
    public String backgroundImage;
    public String logoImage;
    public String backgroundColor;
    public int gradientBackgroundAngle;
    public String gradientBackgroundColorBottom;
    public String urlFrontPageFeed;
    public String urlMyChartWebRecovery;
    public String myChartLoginTitle;
    public String urlAppValidationAPIRequiredVersions;
    public String wufuFormUrl;
    public String wufuAPIKey;
    public boolean injectJS;
    public String[] safeDomains;
    public String[] elementsToHide;
    public String[] myChartUrlsToReplace;
    public boolean killSumome;
    public String sideMenuBackgroundColor;
    public String sideMenuSeparatorColor;
    public MHButton[] mainButtons;
    public MHButton[] extraButtons;
    public MHButton[] sideMenuButtons;

    /**
     * Serializable so button arrays can travel in intent extras; links holds nested buttons that
     * get the same colour conversion.
     */
    public class MHButton implements Serializable {
        public String title;
        public String fontAwesomeCode;
        public String url;
        public String bgColor;
        public String textColor;
        public MHButton[] links;
    }

    public MHConfiguration(AssetManager assets) {

        Gson gson = new Gson();
        String json;
        try {
            // The buffer is sized from available() and filled by a single read, and the bytes are
            // decoded with the platform's default charset.
            InputStream is = assets.open("AppConfig.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
            // Gson fills a separate instance and returns null for empty input, in which case
            // nothing is copied.
            MHConfiguration configuredMHConfiguration = gson.fromJson(json, MHConfiguration.class);
            if (configuredMHConfiguration != null) {
                copyFrom(configuredMHConfiguration);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Array fields are copied by reference, so the button objects are shared with the source and
     * their colours are converted in place.
     */
    public void copyFrom(MHConfiguration configuredMHConfiguration) {
        appleId = configuredMHConfiguration.appleId;
        customUrlScheme = configuredMHConfiguration.customUrlScheme;

        backgroundImage = configuredMHConfiguration.backgroundImage;
        logoImage = configuredMHConfiguration.logoImage;
        backgroundColor = hexColorToAndroidCompatible(configuredMHConfiguration.backgroundColor);
        gradientBackgroundColorBottom = hexColorToAndroidCompatible(configuredMHConfiguration.gradientBackgroundColorBottom);
        gradientBackgroundAngle = configuredMHConfiguration.gradientBackgroundAngle;

        urlFrontPageFeed = configuredMHConfiguration.urlFrontPageFeed;
        urlMyChartWebRecovery = configuredMHConfiguration.urlMyChartWebRecovery;
        myChartLoginTitle = configuredMHConfiguration.myChartLoginTitle;
        urlAppValidationAPIRequiredVersions = configuredMHConfiguration.urlAppValidationAPIRequiredVersions;
        wufuFormUrl = configuredMHConfiguration.wufuFormUrl;
        wufuAPIKey = configuredMHConfiguration.wufuAPIKey;
        injectJS = configuredMHConfiguration.injectJS;
        safeDomains = configuredMHConfiguration.safeDomains;
        elementsToHide = configuredMHConfiguration.elementsToHide;
        myChartUrlsToReplace = configuredMHConfiguration.myChartUrlsToReplace;
        killSumome = configuredMHConfiguration.killSumome;

        sideMenuBackgroundColor = hexColorToAndroidCompatible(configuredMHConfiguration.sideMenuBackgroundColor);
        sideMenuSeparatorColor = hexColorToAndroidCompatible(configuredMHConfiguration.sideMenuSeparatorColor);

        mainButtons = configuredMHConfiguration.mainButtons;
        extraButtons = configuredMHConfiguration.extraButtons;
        sideMenuButtons = configuredMHConfiguration.sideMenuButtons;

        convertButtonColor(mainButtons);
        convertButtonColor(extraButtons);
        convertButtonColor(sideMenuButtons);
    }

    /**
     * A missing list is left null, and each button's nested links are converted too.
     */
    private void convertButtonColor(MHButton[] buttons) {
        // A missing list is left null.
        if (buttons == null) {
            return;
        }
        for (MHButton button : buttons) {
            button.bgColor = hexColorToAndroidCompatible(button.bgColor);
            button.textColor = hexColorToAndroidCompatible(button.textColor);
            // Recursion goes as deep as the links nesting, stopping at each null links array.
            convertButtonColor(button.links);
        }
    }

    private String hexColorToAndroidCompatible(String iOSColorString) {
        // Only nine-character strings are rewritten: the last two characters move to just after
        // '#', so "#11223344" becomes "#44112233". Null and any other length, such as "#112233",
        // are returned unchanged.
        if (iOSColorString != null && iOSColorString.length() == 9) {
            iOSColorString = "#" + iOSColorString.substring(7) + iOSColorString.substring(1, 7);
        }
        return iOSColorString;
    }

}
