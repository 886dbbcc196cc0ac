/*
 * An organisation in the patient's community, read either by Gson from JSON keys or by parse from
 * XML element names, and passed between components as a Parcel. The two sources name the id
 * differently: the JSON key is OrgId and the XML element is OrganizationId. The parcel stores the
 * active flag as an int, 1 for true and 0 for false, after the two strings.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An organisation of the patient's community.
 */
public class OrganizationInfo implements IParcelable {
    @SerializedName("OrgId")
    private String organizationId;
    @SerializedName("Name")
    private String name;
    @SerializedName("IsActive")
    private boolean active;

    public OrganizationInfo() {
    }

    public OrganizationInfo(String organizationId, String name) {
        this.organizationId = organizationId;
        this.name = name;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getName() {
        return name;
    }

    /** Whether the patient's account at this organisation is the one in use. */
    public boolean isActive() {
        return active;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Walks child elements up to the end of endTag. Names are compared ignoring case, and any
        // other element is skipped.
        for (int event = parser.next(); XmlUtil.isWithinElement(parser, event, endTag); event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = XmlUtil.getElementName(parser);
            if (tag.equalsIgnoreCase("OrganizationId")) {
                organizationId = parser.nextText();
            } else if (tag.equalsIgnoreCase("Name")) {
                name = parser.nextText();
            } else if (tag.equalsIgnoreCase("IsActive")) {
                // Only the text "true", in any letter case, sets the flag; any other text clears
                // it.
                active = Boolean.valueOf(parser.nextText());
            }
        }
    }

    /**
     * Reads in writeToParcel's order. Any int other than 1 reads back as inactive.
     */
    protected OrganizationInfo(Parcel in) {
        organizationId = in.readString();
        name = in.readString();
        active = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(name);
        dest.writeInt(active ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
