/*
 * One eCheck-in step carried only by its presence. Its CREATOR returns a new instance without
 * reading anything from the parcel.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.PresenceOnlyElement;

/**
 * One step of a visit's eCheck-in.
 */
public class ECheckInStep extends PresenceOnlyElement {

    /**
     * Parcelable needs this static CREATOR to unparcel the class as its own type.
     */
    public static final Creator<ECheckInStep> CREATOR = new Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel in) {
            return new ECheckInStep();
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };
}
