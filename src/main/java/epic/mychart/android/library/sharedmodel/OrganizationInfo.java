package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An organisation of the patient's community.
 */
public class OrganizationInfo implements Parcelable {
    @SerializedName("OrgId")
    private String organizationId;
    @SerializedName("Name")
    private String name;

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

    protected OrganizationInfo(Parcel in) {
        organizationId = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(organizationId);
        dest.writeString(name);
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
