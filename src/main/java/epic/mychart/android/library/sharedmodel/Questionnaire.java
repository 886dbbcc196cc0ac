/*
 * A questionnaire whose parcel form carries no content of its own: CREATOR rebuilds it without
 * reading anything from the parcel, so an unparcelled copy is always a new, blank instance.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.PresenceOnlyElement;

/**
 * A questionnaire the patient is to fill in before a visit.
 */
public class Questionnaire extends PresenceOnlyElement {

    /**
     * Android's Parcelable machinery uses this to rebuild instances and to size typed arrays when
     * lists of questionnaires are parcelled.
     */
    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire();
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };
}
