/*
 * A person who may see a message, read by Gson from the viewer list and passed between components
 * as a Parcelable. Identity rests on the id alone: equals and hashCode compare String.valueOf(id),
 * so other fields never affect matching. The parcel constructor reads the three strings in the
 * order writeToParcel writes them.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Someone who may see a message (the patient's proxies); the first entry of the list is its label.
 */
public class MessageViewer implements Parcelable {
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Relationship")
    private String relationship;

    public MessageViewer(String id, String name, String relationship) {
        this.id = id;
        this.name = name;
        this.relationship = relationship;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRelationship() {
        return relationship;
    }

    @Override
    public boolean equals(Object other) {
        // Because both ids go through String.valueOf, two null ids match each other, and a null id
        // also matches the literal id "null".
        return other instanceof MessageViewer && String.valueOf(id).equals(String.valueOf(((MessageViewer) other).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    /**
     * This constructor must read id, name and relationship in exactly the order writeToParcel
     * writes them. Changing the order on one side swaps field values after a round trip.
     */
    protected MessageViewer(Parcel in) {
        id = in.readString();
        name = in.readString();
        relationship = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(relationship);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageViewer> CREATOR = new Creator<MessageViewer>() {
        @Override
        public MessageViewer createFromParcel(Parcel in) {
            return new MessageViewer(in);
        }

        @Override
        public MessageViewer[] newArray(int size) {
            return new MessageViewer[size];
        }
    };
}
