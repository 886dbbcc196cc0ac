/*
 * A provider's phone number and department, read from XML by parse and passed between components
 * as a Parcel. parse hands a Department child element to Department.parse, which reads it up to
 * its closing tag before this loop continues. The appointmentProvider flag is fixed at
 * construction and is stored only in the parcel.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A provider a patient sees, with the department where they work.
 */
public class Provider implements IParcelable {
    /** Whether the provider was read as the provider of an appointment. */
    private final boolean appointmentProvider;
    private String phoneNumber;
    private Department department;

    public Provider() {
        this(false);
    }

    public Provider(boolean appointmentProvider) {
        this.appointmentProvider = appointmentProvider;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Department getDepartment() {
        return department;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Walks child elements up to the end of endTag and acts only on start tags.
        for (int event = parser.next(); XmlUtil.isWithinElement(parser, event, endTag); event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = XmlUtil.getElementName(parser);
            if (name.equalsIgnoreCase("PhoneNumber")) {
                phoneNumber = parser.nextText();
            } else if (name.equalsIgnoreCase("Department")) {
                // A later Department element replaces an earlier one. The nested parse reads up to
                // the Department end tag, so a phone number inside the department never overwrites
                // the provider's.
                department = new Department();
                department.parse(parser, "Department");
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because createFromParcel needs it to call the constructor. The order of
        // the three writes must match the three reads.
        dest.writeInt(appointmentProvider ? 1 : 0);
        dest.writeString(phoneNumber);
        // A null department is written as null, and readParcelable returns it as null.
        dest.writeParcelable(department, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Provider> CREATOR = new Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            Provider provider = new Provider(in.readInt() == 1);
            provider.phoneNumber = in.readString();
            // Department's class loader is passed so the parcel can find Department's Creator when
            // it reads the object back.
            provider.department = in.readParcelable(Department.class.getClassLoader());
            return provider;
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
