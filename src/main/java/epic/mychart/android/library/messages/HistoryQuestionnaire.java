/*
 * A history questionnaire with no fields of its own here; it is passed through a Parcel as its
 * type alone.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.PresenceOnlyElement;

/**
 * A history questionnaire the patient is to fill in before a visit.
 */
public class HistoryQuestionnaire extends PresenceOnlyElement {

    /**
     * createFromParcel reads nothing from the parcel and returns a new instance, so the restored
     * object holds only default state.
     */
    public static final Creator<HistoryQuestionnaire> CREATOR = new Creator<HistoryQuestionnaire>() {
        @Override
        public HistoryQuestionnaire createFromParcel(Parcel in) {
            return new HistoryQuestionnaire();
        }

        @Override
        public HistoryQuestionnaire[] newArray(int size) {
            return new HistoryQuestionnaire[size];
        }
    };
}
