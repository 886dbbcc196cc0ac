/*
 * One organisation's paging position and more flag, read by Gson from the tracker list of a
 * message response. MessageService ORs the hasMore values of all trackers to decide whether any
 * page remains.
 */
package epic.mychart.android.library.sharedmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Where the next page of one organisation's list starts, and whether there is one.
 */
public class IncrementalLoadingTracker {
    @SerializedName("OrgId")
    private String organizationId;
    @SerializedName("PositionInfo")
    private String positionInfo;
    @SerializedName("HasMore")
    private boolean hasMore;

    public String getOrganizationId() {
        return organizationId;
    }

    public String getPositionInfo() {
        return positionInfo;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
