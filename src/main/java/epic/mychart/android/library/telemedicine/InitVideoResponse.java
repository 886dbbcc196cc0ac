/*
 * Holds the codes for why a video visit cannot be joined, mapping the portal's integer values to
 * enum constants.
 */
package epic.mychart.android.library.telemedicine;

/**
 * The portal's answer when a video visit is to start.
 */
public class InitVideoResponse {

    /** Why the patient cannot join a video visit. */
    public enum TelemedicineCannotJoinReason {
        UNDEFINED(0);

        private final int value;

        TelemedicineCannotJoinReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The reason of a value; an unknown value gives UNDEFINED. */
        public static TelemedicineCannotJoinReason getEnum(int value) {
            for (TelemedicineCannotJoinReason reason : values()) {
                if (reason.value == value) {
                    return reason;
                }
            }
            return UNDEFINED;
        }
    }
}
