/*
 * An element whose presence is all that is kept: the base class reads past its XML and writes an
 * empty Parcel, so the creator reads nothing and returns a fresh instance.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.PresenceOnlyElement;

/**
 * What the patient chose when scheduling the visit.
 */
public class JustScheduledDetails extends PresenceOnlyElement {

    public static final Creator<JustScheduledDetails> CREATOR = new Creator<JustScheduledDetails>() {
        @Override
        public JustScheduledDetails createFromParcel(Parcel in) {
            return new JustScheduledDetails();
        }

        @Override
        public JustScheduledDetails[] newArray(int size) {
            return new JustScheduledDetails[size];
        }
    };
}
