package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user: name, the session's token and the organisation signed in to.
 */
public class UserContext implements Parcelable {
    private final String name;
    private final String token;
    private final Organization organization;

    public UserContext(String name, String token, Organization organization) {
        this.name = name;
        this.token = token;
        this.organization = organization;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }

    protected UserContext(Parcel in) {
        name = in.readString();
        token = in.readString();
        organization = in.readParcelable(Organization.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(token);
        dest.writeParcelable(organization, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in);
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };
}
