/*
 * Reads a surgical case from the portal's XML into a title and a list of procedures, and carries
 * it between screens in a Parcel. parse walks the child elements up to the end tag, taking the
 * Title text and handing the Procedures element to XmlUtil.parseList, which builds each
 * SurgicalProcedure. The Parcel holds the title first and then the typed list, and CREATOR reads
 * them back in that same order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A surgery of a hospital stay, with its procedures.
 */
public class SurgicalCase implements IParcelable {
    private String title;
    /**
     * Final and filled in place by parse and by the creator, so getProcedures always hands out
     * this one list; a second Procedures element would append to it.
     */
    private final List<SurgicalProcedure> procedures = new ArrayList<>();

    public SurgicalCase() {
    }

    public String getTitle() {
        return title;
    }

    public List<SurgicalProcedure> getProcedures() {
        return procedures;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Only start tags are examined; text, end tags and unrecognised child tags are passed
        // over.
        for (int event = parser.next(); XmlUtil.isWithinElement(parser, event, endTag); event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("Title")) {
                title = parser.nextText();
            } else if (tag.equalsIgnoreCase("Procedures")) {
                procedures.addAll(XmlUtil.parseList(parser, "SurgicalProcedure", "Procedures", SurgicalProcedure.class).getList());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(procedures);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SurgicalCase> CREATOR = new Creator<SurgicalCase>() {
        @Override
        public SurgicalCase createFromParcel(Parcel in) {
            SurgicalCase surgicalCase = new SurgicalCase();
            surgicalCase.title = in.readString();
            // Must mirror writeToParcel's order: the title, then the typed list.
            in.readTypedList(surgicalCase.procedures, SurgicalProcedure.CREATOR);
            return surgicalCase;
        }

        @Override
        public SurgicalCase[] newArray(int size) {
            return new SurgicalCase[size];
        }
    };
}
