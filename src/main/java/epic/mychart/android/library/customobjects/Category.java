/*
 * A category with a single name, read from the Name child of its XML element, settable in code,
 * and written to a Parcel as that one string.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A named category from the portal, such as a visit type.
 */
public class Category implements IParcelable {
    private String name;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        // Only the Name child is kept; XmlUtil.parseChildText reads it with this element's end
        // tag, and its result replaces any earlier name.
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

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            Category category = new Category();
            // Reads back the single string writeToParcel writes, null included.
            category.name = in.readString();
            return category;
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
