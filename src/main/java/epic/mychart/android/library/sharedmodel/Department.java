/*
 * A department's contact and location data, filled from an XML element by parse and passed between
 * components through a Parcel. parse walks the child elements up to the closing tag, matching
 * names case-insensitively and keeping only the fields it knows. The Creator rebuilds an object by
 * reading the fields in the order writeToParcel writes them. getLatLng and getTimeZone turn the
 * raw coordinates and zone id into map and time-zone objects.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringHelper;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A department of the organisation, where a visit takes place.
 */
public class Department implements IParcelable {
    private String phoneNumber;
    /**
     * Coordinates stay 0 when the XML has no such element, so getLatLng then returns the point 0,0
     * rather than null.
     */
    private double latitude;
    private double longitude;
    private String timeZoneId;
    private boolean selectable;
    private boolean online;
    private boolean inactive;
    private int sortOrder;

    public Department() {
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isInactive() {
        return inactive;
    }

    /** The department's own time zone, or null when it names none. */
    public TimeZone getTimeZone() {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so only a blank id
        // gives null here.
        return StringHelper.isBlank(timeZoneId) ? null : TimeZone.getTimeZone(timeZoneId);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Loops until isWithinElement reports the end of endTag. This leaves the parser at the
        // department's own closing tag, so a caller such as Provider.parse can carry on from
        // there.
        for (int event = parser.next(); XmlUtil.isWithinElement(parser, event, endTag); event = parser.next()) {
            // Text, end tags and other events between child elements are skipped.
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // Names are lower-cased before the switch, so PhoneNumber and phonenumber both match.
            // Elements not listed are ignored, though the loop still visits their own child
            // elements.
            switch (StringHelper.toLowerCase(XmlUtil.getElementName(parser))) {
                case "phonenumber":
                    phoneNumber = parser.nextText();
                    break;
                case "latitude":
                    // Double.parseDouble throws NumberFormatException on empty or non-numeric
                    // text, which ends the parse.
                    latitude = Double.parseDouble(parser.nextText());
                    break;
                case "longitude":
                    longitude = Double.parseDouble(parser.nextText());
                    break;
                case "timezone":
                    timeZoneId = parser.nextText();
                    break;
                case "isselectable":
                    // Boolean.valueOf gives true only for the text "true" in any letter case. Any
                    // other text, including empty text, gives false.
                    selectable = Boolean.valueOf(parser.nextText());
                    break;
                case "isonline":
                    online = Boolean.valueOf(parser.nextText());
                    break;
                case "isinactive":
                    inactive = Boolean.valueOf(parser.nextText());
                    break;
                case "sortorder":
                    // Integer.parseInt throws on text such as an empty string or 1.5.
                    sortOrder = Integer.parseInt(parser.nextText());
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phoneNumber);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(timeZoneId);
        // The three flags are written as one array. createFromParcel must read back an array of
        // the same length, 3, and unpack it in the order selectable, online, inactive, because
        // readBooleanArray throws when the lengths differ.
        dest.writeBooleanArray(new boolean[] {selectable, online, inactive});
        dest.writeInt(sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            Department department = new Department();
            department.phoneNumber = in.readString();
            department.latitude = in.readDouble();
            department.longitude = in.readDouble();
            department.timeZoneId = in.readString();
            boolean[] flags = new boolean[3];
            in.readBooleanArray(flags);
            department.selectable = flags[0];
            department.online = flags[1];
            department.inactive = flags[2];
            department.sortOrder = in.readInt();
            return department;
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
