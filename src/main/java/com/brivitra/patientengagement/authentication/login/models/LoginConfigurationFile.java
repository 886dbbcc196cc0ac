/*
 * Reads an organisation's login configuration XML from a pull parser into an optional info banner
 * and two feature groups, which callers then read through the getters. parse walks the root's
 * direct children, hands each known element to its own parser and passes over any other with skip.
 * Every child handler must therefore leave the parser on that child's end tag, or the loop falls
 * out of step. getNextText and skip are static helpers that keep the same contract.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.config.FeatureGroup;
import com.brivitra.patientengagement.authentication.login.models.config.InfoBanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * An organisation's login configuration file: &lt;LoginConfiguration&gt; with an &lt;InfoBanner&gt;,
 * &lt;Features&gt; and &lt;SupportFeatures&gt;. Other elements are skipped.
 */
public class LoginConfigurationFile {
    private InfoBanner infoBanner;
    /**
     * Created up front, so getFeatures and getSupportFeatures never return null even when the file
     * has no such element; only infoBanner stays null then.
     */
    private FeatureGroup features = new FeatureGroup("Features");
    private FeatureGroup supportFeatures = new FeatureGroup("SupportFeatures");

    /**
     * The text of the element the parser is on, trimmed, or null when it is empty; the parser is
     * left on the element's end tag.
     */
    public static String getNextText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // The tag name is matched ignoring case, but any event other than a start tag is an error.
        if (parser.getEventType() != XmlPullParser.START_TAG || !tag.equalsIgnoreCase(parser.getName())) {
            throw new XmlPullParserException("Expected <" + tag + ">", parser, null);
        }
        String text = null;
        // An empty element's next event is its end tag, so text stays null and the parser is
        // already where the contract wants it; after text, nextTag steps on to the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        // Whitespace-only text counts as empty: "  " gives null and " Hi " gives "Hi".
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    /**
     * Reads the file from the parser on its root element.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        // On a fresh parser this steps onto the root start tag first, so that the loop below stops
        // at the root's end tag.
        if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
            parser.nextTag();
        }
        // The first end tag met here is the root's, because each child handler has already
        // consumed through its own end tag; text and other events between children are passed
        // over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("InfoBanner")) {
                infoBanner = new InfoBanner();
                infoBanner.parse(parser);
            } else if (name.equals("Features")) {
                features.parse(parser);
            } else if (name.equals("SupportFeatures")) {
                supportFeatures.parse(parser);
            } else {
                skip(parser);
            }
        }
    }

    /**
     * Passes over the element the parser is on, with all it holds, leaving the parser on its end tag.
     */
    public static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        // depth counts the elements still open, starting with the one the parser is on: for
        // <a><b/></a> it goes 1, 2, 1, 0 and stops on </a>.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            depth += event == XmlPullParser.START_TAG ? 1 : event == XmlPullParser.END_TAG ? -1 : 0;
        }
    }

    public InfoBanner getInfoBanner() {
        return infoBanner;
    }

    public FeatureGroup getFeatures() {
        return features;
    }

    public FeatureGroup getSupportFeatures() {
        return supportFeatures;
    }
}
