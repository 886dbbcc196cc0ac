package com.brivitra.patientengagement.authentication.login.models.config;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Login feature.
 */
public class Feature {

    private LocalizedString name;
    private String uri;
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Parses a new login feature.
     *
     * @param parser The parser to use. The parser is expected to be inside a Feature tag
     * @throws IOException            when errors occur parsing the stream
     * @throws XmlPullParserException when errors occur parsing xml content
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Feature");
        // Each recognized child is consumed fully by its own parser or by getNextText, so the next
        // END_TAG reached here is this Feature's own. require matches "Feature" case-sensitively,
        // but child names match ignoring case.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Name")) {
                this.name = new LocalizedString("Name");
                this.name.parse(parser);
            } else if (name.equalsIgnoreCase("Uri")) {
                // If a tag repeats, the later value overwrites the earlier one.
                uri = LoginConfigurationFile.getNextText(parser, "Uri");
            } else if (name.equalsIgnoreCase("IconURL")) {
                iconUrl = LoginConfigurationFile.getNextText(parser, "IconURL");
            } else {
                LoginConfigurationFile.skip(parser);
            }
        }
    }

    public LocalizedString getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
