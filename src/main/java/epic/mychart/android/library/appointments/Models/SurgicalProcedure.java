/*
 * Holds the name of one procedure, read from the Name child of its XML element and carried in a
 * Parcel as that single string; CREATOR rebuilds it by reading the string back.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One procedure of a surgical case.
 */
public class SurgicalProcedure implements IParcelable {
    private String name;

    public SurgicalProcedure() {
    }

    public String getName() {
        return name;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Only the Name child's text is kept, through XmlUtil.parseChildText with this element's
        // end tag.
        name = XmlUtil.parseChildText(parser, "Name", endTag);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurgicalProcedure> CREATOR = new Creator<SurgicalProcedure>() {
        @Override
        public SurgicalProcedure createFromParcel(Parcel in) {
            SurgicalProcedure procedure = new SurgicalProcedure();
            // Reads the one string writeToParcel writes; a null name survives the round trip,
            // since Parcel strings may be null.
            procedure.name = in.readString();
            return procedure;
        }

        @Override
        public SurgicalProcedure[] newArray(int size) {
            return new SurgicalProcedure[size];
        }
    };
}
