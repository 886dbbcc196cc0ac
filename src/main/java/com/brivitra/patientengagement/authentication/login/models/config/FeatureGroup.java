package com.brivitra.patientengagement.authentication.login.models.config;

import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Feature group. A feature group is
 * a collection of features
 */
public class FeatureGroup {

    /**
     * The group's tag name varies, so it is given at construction and checked by require in parse.
     */
    private final String name;
    private final List<Feature> features;

    /**
     * Gets a full list of features for this group
     *
     * @return A full list of features for this group
     */
    public List<Feature> getFeatures() {
        return features;
    }

    /**
     * Constructs a new feature group
     *
     * @param name The name of the feature group to create
     */
    public FeatureGroup(String name) {
        this.name = name;
        features = new ArrayList<>();
    }

    /**
     * Parses a feature group
     *
     * @param parser The parser to read from. The parser must be within the appropriate group tag or an error will occur
     * @throws IOException            when errors occur parsing the stream
     * @throws XmlPullParserException when errors occur parsing xml content
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Throws unless the parser sits on a start tag with exactly this name (case-sensitive).
        parser.require(XmlPullParser.START_TAG, null, name);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equalsIgnoreCase("Feature")) {
                Feature feature = new Feature();
                feature.parse(parser);
                // Features are kept in document order, and duplicates are kept. Child tags other
                // than Feature are skipped.
                features.add(feature);
            } else {
                LoginConfigurationFile.skip(parser);
            }
        }
    }
}
