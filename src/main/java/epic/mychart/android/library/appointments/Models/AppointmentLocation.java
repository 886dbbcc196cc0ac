/*
 * Holds a visit location's time zone id, read from XML and passed between components as a
 * Parcelable.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Where a visit takes place, with the time zone of that place.
 */
public class AppointmentLocation implements IParcelable {
    private String timeZoneId;

    public AppointmentLocation() {
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Reads the TimeZoneId child element up to endTag.
        timeZoneId = XmlUtil.parseChildText(parser, "TimeZoneId", endTag);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the time zone id, and CREATOR reads it back in the same order, so any new
        // field needs both sides changed together.
        dest.writeString(timeZoneId);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AppointmentLocation> CREATOR = new Creator<AppointmentLocation>() {
        @Override
        public AppointmentLocation createFromParcel(Parcel in) {
            // Uses the no-argument constructor and sets the field directly, because the class has
            // no setter.
            AppointmentLocation location = new AppointmentLocation();
            location.timeZoneId = in.readString();
            return location;
        }

        @Override
        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };
}
