/*
 * A wait-list element whose presence alone is kept: the base class skips its XML and writes
 * nothing to the Parcel, so createFromParcel reads nothing and returns a new instance.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.PresenceOnlyElement;

/**
 * The patient's place on a visit's wait list.
 */
public class WaitListEntry extends PresenceOnlyElement {

    public static final Creator<WaitListEntry> CREATOR = new Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel in) {
            return new WaitListEntry();
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };
}
