/*
 * Bundles the message list the adapter shows with the paging state used to ask for the next page:
 * a single position string, a flag for whether more exists, and per-organisation trackers. The
 * list reference is final, so the adapter always reads the same list object. The other three
 * fields are replaced through setters.
 */
package epic.mychart.android.library.messages;

import java.util.List;

import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;

/**
 * The list's paging state: where the next page starts and whether there is one.
 */
public class LoadMoreTracker {
    private final List<Message> messages;
    private String positionInfo;
    private boolean hasMore;
    private List<IncrementalLoadingTracker> loadingTrackers;

    public LoadMoreTracker(List<Message> messages, String positionInfo, boolean hasMore, List<IncrementalLoadingTracker> loadingTrackers) {
        this.messages = messages;
        this.positionInfo = positionInfo;
        this.hasMore = hasMore;
        this.loadingTrackers = loadingTrackers;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setPositionInfo(String positionInfo) {
        this.positionInfo = positionInfo;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * The list adapter reads this to choose the footer's text.
     */
    public boolean hasMore() {
        return hasMore;
    }

    public void setLoadingTrackers(List<IncrementalLoadingTracker> loadingTrackers) {
        this.loadingTrackers = loadingTrackers;
    }
}
