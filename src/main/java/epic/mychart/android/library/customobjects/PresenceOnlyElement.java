/*
 * Base for appointment parts whose XML content is thrown away: parse advances the parser to the
 * end tag and the Parcel stays empty, so a subclass supplies only a creator that returns a new
 * instance.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A part of an appointment that the appointment keeps only the presence of: its element is read
 * past, and its Parcel is empty.
 */
public abstract class PresenceOnlyElement implements IParcelable {

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // The loop still has to run to the end tag so the caller's parser resumes after this
        // element.
        for (int event = parser.next(); XmlUtil.isWithinElement(parser, event, endTag); event = parser.next()) {
            // no detail is kept
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
