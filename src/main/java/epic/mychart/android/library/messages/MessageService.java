/*
 * Calls the portal server's message list endpoint for one folder and hands the result to a
 * MessageLoadListener. getMessages picks the paging mode from a feature flag. With the flag, the
 * request carries per-organisation trackers and "load more" is true if any returned tracker has
 * more. Without it, a single position string and the server's LoadMore flag are used. The response
 * is copied into a ResponseList whose properties record the paging state under different keys for
 * each mode, and the trackers and failed organisations are passed on as they came.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customobjects.ResponseList;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.FeatureUtil;

/**
 * The portal server's message folders, read a page at a time.
 */
public class MessageService {

    public enum MessageFolder {
        INBOX(0),
        SENT(1),
        NO_LIST(2);

        private final int value;

        MessageFolder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values fall back to INBOX, so a folder number such as 7 opens the inbox.
         */
        public static MessageFolder getEnum(int value) {
            for (MessageFolder folder : values()) {
                if (folder.value == value) {
                    return folder;
                }
            }
            return INBOX;
        }
    }

    public interface MessageLoadListener {
        void onLoadSuccess(ResponseList<Message> response, List<IncrementalLoadingTracker> trackers, List<OrganizationInfo> organizations);

        void onLoadError(ServiceError error);
    }

    public interface MessageItemActionListener {
        void onMessageClicked(Message message, View sender);

        void onMessageActionRequested(Message message, MessageViewHolder viewHolder);
    }

    public interface MessageSwipeListener {
        void onMessageSwiped(Message message, MessageFolder folder, MessageViewHolder viewHolder);
    }

    /**
     * Gson target for the list response. Each list starts empty, so an absent key gives an empty
     * list.
     */
    static class MessagesResponse {
        @SerializedName("Messages")
        List<Message> messages = new ArrayList<>();
        @SerializedName("PositionInfo")
        String positionInfo;
        @SerializedName("LoadMore")
        boolean loadMore;
        @SerializedName("Trackers")
        List<IncrementalLoadingTracker> trackers = new ArrayList<>();
        @SerializedName("FailedOrganizations")
        List<OrganizationInfo> failedOrganizations = new ArrayList<>();
    }

    /**
     * Loads the folder's next page: after the position (one list), or after each organisation's
     * tracker when the community's lists are loaded per organisation. Null starts from the top.
     */
    public static void getMessages(String positionInfo, List<IncrementalLoadingTracker> trackers, MessageFolder folder,
                                   final MessageLoadListener listener) {
        UserContext user = MyChartApplicationComponent.get().getCurrentUserContext();
        // With no current user context, no request is made and the listener gets a ServiceError of
        // -1 at once.
        if (user == null) {
            listener.onLoadError(new ServiceError(-1));
            return;
        }
        // The flag is read once and captured, so the completion handler parses the response in the
        // same mode the request was sent in.
        final boolean perOrganization = FeatureUtil.isFeatureAvailable(AuthenticateResponse.Available2017Features.H2G_ENABLED);
        WebService<MessagesResponse> service = WebService.forUser(user, "/api/messages/list", MessagesResponse.class);
        // The folder is sent by enum name, such as INBOX, not by its numeric value.
        service.addParameter("Folder", folder.name());
        if (perOrganization) {
            service.addParameter("Trackers", trackers);
        } else {
            service.addParameter("PositionInfo", positionInfo);
        }
        service.setCompleteListener(response -> {
            ResponseList<Message> list = new ResponseList<>();
            list.getItems().addAll(response.messages);
            boolean loadMore = response.loadMore;
            // The server's LoadMore is overridden here by an OR over the trackers. For example,
            // trackers false, true, false give true, and an empty tracker list gives false.
            if (perOrganization) {
                loadMore = false;
                for (IncrementalLoadingTracker tracker : response.trackers) {
                    loadMore |= tracker.hasMore();
                }
                // No PositionInfo property is set in this mode; the paging positions reach the
                // listener only as the trackers argument.
                list.getProperties().put(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS", String.valueOf(loadMore));
            } else {
                list.getProperties().put("PositionInfo", response.positionInfo);
                list.getProperties().put("LoadMore", String.valueOf(loadMore));
            }
            // Failed organisations come with the successful result, so a load where some
            // organisations failed still reaches onLoadSuccess.
            listener.onLoadSuccess(list, response.trackers, response.failedOrganizations);
        });
        // Only the error's status code is passed on to the listener.
        service.setErrorListener(error -> listener.onLoadError(new ServiceError(error.getStatusCode())));
        service.run();
    }
}
