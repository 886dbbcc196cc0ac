package com.brivitra.patientengagement.authentication.login.models.config;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a localized string
 */
public class LocalizedString {

    private final String name;
    private final List<LocalizedValue> values;

    /**
     * Constructs a new localized string with the given name
     * @param name The name of the string to create
     */
    public LocalizedString(String name) {
        // name must equal the tag that wraps the String entries, because parse checks it with
        // require.
        this.name = name;
        values = new ArrayList<>();
    }

    /**
     * Gets the string value for the given language.
     * If a value does not exist for that language,
     * the default value will be returned. If no default
     * value exists, null will be returned.
     *
     * @param language The language to get the value for
     * @return The string value for the given language or null if no such value exists
     */
    public String getValueForLanguage(String language) {
        // The first value whose language matches wins, even if a default appears before it.
        // Otherwise the last value marked default is used. Example: [en default, es, fr default]
        // asked for "de" gives fr's value, and asked for "es" gives es's value.
        String defaultValue = null;
        if (values != null) {
            for (LocalizedValue localizedValue : values) {
                // Languages are compared ignoring case, so "EN" matches "en".
                if (StringUtils.isEqualIgnoreCase(localizedValue.getLanguage(), language)) {
                    return localizedValue.getValue();
                }
                if (localizedValue.isDefault()) {
                    defaultValue = localizedValue.getValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * Parses a new localized string for this object
     * @param parser The parser to use. The parser must be within the tag named by this string
     * @throws IOException Thrown when an io exception ocurrs while reading from the configuration file
     * @throws XmlPullParserException Thrown when a parsing error ocurrs while reading from the configuration file
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, name);
        // Only String children are kept, in document order. Several may carry the same language,
        // and the first match found by getValueForLanguage wins.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("String")) {
                LocalizedValue localizedValue = new LocalizedValue();
                localizedValue.parse(parser);
                values.add(localizedValue);
            } else {
                LoginConfigurationFile.skip(parser);
            }
        }
    }
}
