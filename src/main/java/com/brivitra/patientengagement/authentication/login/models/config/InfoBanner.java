package com.brivitra.patientengagement.authentication.login.models.config;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the login info banner information
 */
public class InfoBanner {

    private LocalizedString shortText;
    private LocalizedString longText;
    private Feature feature;
    private boolean warningBanner;

    /**
     * @return The feature for this banner. May be null if the banner does not have a feature.
     */
    public Feature getFeature() {
        return feature;
    }

    /**
     * Parses out login info banner nodes.
     *
     * @param parser The parser to read from. The parser should be within an InfoBanner tag
     * @throws IOException            when errors occur parsing the stream
     * @throws XmlPullParserException when errors occur parsing xml content
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Stops at the InfoBanner end tag. Any part that is absent stays null (or false), as the
        // getters describe.
        parser.require(XmlPullParser.START_TAG, null, "InfoBanner");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("ShortText")) {
                shortText = new LocalizedString("ShortText");
                shortText.parse(parser);
            } else if (name.equalsIgnoreCase("LongText")) {
                longText = new LocalizedString("LongText");
                longText.parse(parser);
            } else if (name.equalsIgnoreCase("Feature")) {
                // Only one feature is kept; a second Feature tag replaces the first.
                feature = new Feature();
                feature.parse(parser);
            } else if (name.equalsIgnoreCase("IsWarningBanner")) {
                // Only the text "true", in any case, gives true. Any other text, or missing text,
                // leaves the banner informational.
                warningBanner = Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "IsWarningBanner"));
            } else {
                LoginConfigurationFile.skip(parser);
            }
        }
    }

    /**
     * @return The localized long text for this banner. May be null if the banner does not have any long text.
     */
    public LocalizedString getLongText() {
        return longText;
    }

    /**
     * @return The localized short text for this banner. May be null if the banner does not have any short text.
     */
    public LocalizedString getShortText() {
        return shortText;
    }

    /**
     * @return True if this banner represents a warning banner
     */
    public boolean isWarningBanner() {
        return warningBanner;
    }
}
