/*
 * A copay element whose presence alone is carried. Its CREATOR rebuilds one from a parcel without
 * reading any data.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.PresenceOnlyElement;

/**
 * The copay due for a visit.
 */
public class Copay extends PresenceOnlyElement {

    /**
     * Parcelable needs this static CREATOR to unparcel the class as its own type.
     */
    public static final Creator<Copay> CREATOR = new Creator<Copay>() {
        @Override
        public Copay createFromParcel(Parcel in) {
            return new Copay();
        }

        @Override
        public Copay[] newArray(int size) {
            return new Copay[size];
        }
    };
}
