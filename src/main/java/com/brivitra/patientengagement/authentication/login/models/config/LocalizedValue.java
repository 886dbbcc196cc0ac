package com.brivitra.patientengagement.authentication.login.models.config;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One language variant read from a String tag. Any child tag that is absent leaves its field null,
 * or false for the default flag.
 */
public class LocalizedValue {

    private String language;
    private String value;
    private boolean defaultFlag;

    public String getLanguage() {
        return language;
    }

    /**
     * Parses a new localized value
     *
     * @param parser The parser to use. The parser must be currently inside a localized string
     *               tag or an error will occur
     * @throws IOException            when errors occur parsing the stream
     * @throws XmlPullParserException when errors occur parsing xml content
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "String");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Language")) {
                language = LoginConfigurationFile.getNextText(parser, "Language");
            } else if (name.equalsIgnoreCase("Value")) {
                value = LoginConfigurationFile.getNextText(parser, "Value");
            } else if (name.equalsIgnoreCase("Default")) {
                // Only "true", in any case, marks this value as the default. Missing text gives
                // false.
                defaultFlag = Boolean.parseBoolean(LoginConfigurationFile.getNextText(parser, "Default"));
            } else {
                LoginConfigurationFile.skip(parser);
            }
        }
    }

    public String getValue() {
        return value;
    }

    public boolean isDefault() {
        return defaultFlag;
    }
}
