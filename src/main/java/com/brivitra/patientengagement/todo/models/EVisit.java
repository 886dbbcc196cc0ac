/*
 * Carries an e-visit's reason between Android components as a Parcelable: writeToParcel and
 * CREATOR must write and read the same fields in the same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An e-visit: a visit held through a questionnaire the patient sends in.
 */
public class EVisit implements Parcelable {
    private final String reasonForVisit;

    public EVisit(String reasonForVisit) {
        this.reasonForVisit = reasonForVisit;
    }

    public String getReasonForVisit() {
        return reasonForVisit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written; any new field needs a write here and a read in
        // createFromParcel in matching order. A null reason round-trips as null.
        dest.writeString(reasonForVisit);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in.readString());
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };
}
