/*
 * Holds the signed-in user's name, session token, organisation and feature list, and parcels them
 * so they can travel in a Bundle. Only the feature list can change after construction. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: name, token,
 * organisation, features.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user: name, the session's token, the organisation signed in to and the features
 * the account may use.
 */
public class UserContext implements Parcelable {
    private final String name;
    private final String token;
    private final Organization organization;
    private final java.util.ArrayList<String> features;

    public UserContext(String name, String token, Organization organization, java.util.List<String> features) {
        this.name = name;
        this.token = token;
        this.organization = organization;
        // The caller's list is copied, so later changes to it do not reach this object; null
        // becomes an empty list.
        this.features = features == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(features);
    }

    /**
     * The portal features the account may use, as the server named them at sign-in.
     */
    public java.util.List<String> getFeatures() {
        // Returns the internal list itself, so a caller's change alters this user's features.
        return features;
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
        // The organisation goes through Organization's own parcelling, so its service URLs do not
        // come through.
        organization = in.readParcelable(Organization.class.getClassLoader());
        features = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(token);
        // Written with the same flags as the user, and read back by readParcelable with
        // Organization's class loader.
        dest.writeParcelable(organization, flags);
        dest.writeStringList(features);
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
