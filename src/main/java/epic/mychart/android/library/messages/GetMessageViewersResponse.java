/*
 * Holds the server's answer about who may see a new message: the list of viewers and a raw integer
 * that getConfidentialitySetting turns into an enum value. Gson fills the two annotated fields by
 * their JSON keys, and the enum's lookup decides how each number is read.
 */
package epic.mychart.android.library.messages;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Who may see a new message, and whether the sender may choose.
 */
public class GetMessageViewersResponse {
    /**
     * Starts as an empty list, so a response with no Viewers key gives an empty list rather than
     * null.
     */
    @SerializedName("Viewers")
    private List<MessageViewer> viewers = new ArrayList<>();
    @SerializedName("ConfidentialitySetting")
    private int confidentialitySetting;

    public List<MessageViewer> getViewers() {
        return viewers;
    }

    public ConfidentialitySetting getConfidentialitySetting() {
        return ConfidentialitySetting.toConfidentialitySetting(confidentialitySetting);
    }

    /**
     * NO: the viewers are shown but can't be chosen; YES: the sender chooses them.
     */
    public enum ConfidentialitySetting {
        NO(0),
        YES(1);

        private final int type;

        ConfidentialitySetting(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Only 1 maps to YES. 0, a missing value (left at 0) or any other code, such as 2, falls
         * back to NO.
         */
        public static ConfidentialitySetting toConfidentialitySetting(int type) {
            return type == YES.type ? YES : NO;
        }
    }
}
