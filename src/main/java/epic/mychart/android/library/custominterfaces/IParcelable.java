package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model read from the portal's XML and carried between screens in a Parcel.
 */
public interface IParcelable extends Parcelable {

    /**
     * Reads the element the parser stands on, up to its end tag.
     */
    void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException;
}
