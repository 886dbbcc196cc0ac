package epic.mychart.android.library.messages;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityManager;
import epic.mychart.android.library.community.OrganizationPickerDialog;
import epic.mychart.android.library.customobjects.ResponseList;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.MessageService.MessageFolder;
import epic.mychart.android.library.popups.OrganizationInfoPopup;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.FeatureUtil;
import epic.mychart.android.library.utilities.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 * A fragment to display a list of message items
 */
public class MessageListFragment extends BaseFragment {
    private View loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private LinearLayout errorBannerContainer;
    private TextView errorBanner;
    private MessageFolder folder;
    private boolean hasMoreMessages;
    private boolean isLoading;
    private BottomButton newMessageButton;
    private String positionInfo;
    private GrowableRecyclerView recyclerView;
    private AlertDialog messageTypeDialog;

    /*
     * ORG PICKER
     */
    private View communityLoadingView;

    /*
     * Messages displayed in this list
     */
    private final List<Message> messages = new ArrayList<>();

    /*
     * Trackers for incremental message loading
     */
    private final List<IncrementalLoadingTracker> loadingTrackers = new ArrayList<>();

    /*
     * Custom wrapper class to track positioning and whether we should load more messages
     */
    private final LoadMoreTracker loadMoreTracker = new LoadMoreTracker(messages,
                                                                        positionInfo,
                                                                        hasMoreMessages,
                                                                        loadingTrackers);

    /*
     * List of organizations whose messages failed to retrieve when H2G Enabled = true
     */
    private final List<OrganizationInfo> organizations = new ArrayList<>();

    /*
     * UI adapter which adds each messages to the UI
     */
    private MessageListAdapter adapter;

    private BroadcastReceiver sentMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
        }
    };

    public MessageListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View newMessageView = inflater.inflate(R.layout.wp_msg_list_fragment, container, false);
        loadingView = newMessageView.findViewById(R.id.wp_messages_Loading);
        swipeRefreshLayout = newMessageView.findViewById(R.id.wp_messages_root);
        recyclerView = newMessageView.findViewById(R.id.wp_Messages);
        emptyView = newMessageView.findViewById(R.id.wp_Messages_Empty);
        errorBannerContainer = newMessageView.findViewById(R.id.wp_msg_h2g_error_banner_container);
        errorBanner = newMessageView.findViewById(R.id.wp_msg_h2g_error_banner);
        newMessageButton = newMessageView.findViewById(R.id.wp_message_new);
        communityLoadingView = newMessageView.findViewById(R.id.wp_community_list_loading);

        swipeRefreshLayout.setOnRefreshListener(this::refreshMessages);

        if (canCompose()) {
            newMessageButton.setVisibility(View.VISIBLE);
            newMessageButton.setRecyclerView(recyclerView);
            newMessageButton.setOnClickListener(this::onComposeClicked);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int tint = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            swipeRefreshLayout.setColorSchemeColors(tint);
        }
        return newMessageView;
    }

    /**
     * Create a new {@link MessageListFragment}
     * that will display messages based on the provided {@link MessageFolder}
     */
    public static MessageListFragment newInstance(MessageFolder messageFolder) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(".messages.MessageService#KEY_MESSAGE_FOLDER", messageFolder.getValue());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save the folder type from the arguments, default to INBOX
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key must match newInstance. A missing value falls back to INBOX.
            folder = MessageFolder.getEnum(arguments.getInt(".messages.MessageService#KEY_MESSAGE_FOLDER",
                                                            MessageFolder.INBOX.getValue()));

            // If we are in the Sent folder, register to receive Messages Broadcasts
            if (folder == MessageFolder.SENT) {
                // Registration happens only for SENT. onDestroy unregisters under the same test,
                // and folder is not reassigned between the two.
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(sentMessageReceiver,
                                                                                 new IntentFilter(ComposeActivity.MESSAGE_SENT));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure recyclerView, then execute
        setupRecyclerView();
        refreshMessages();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If we are in the Sent folder, unregister from receiving Messages broadcasts
        if (folder == MessageFolder.SENT) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(sentMessageReceiver);
        }
    }

    /**
     * Configure RecyclerView
     */
    private void setupRecyclerView() {
        // Add adapter to recyclerView
        adapter = new MessageListAdapter(getContext(),
                                         loadMoreTracker,
                                         folder,
                                         new MessageService.MessageItemActionListener() {
                                             /**
                                              * When a user clicks on a message in the list, open the message
                                              *
                                              * @param message The message that was clicked
                                              * @param sender  The view that was clicked
                                              */
                                             @Override
                                             public void onMessageClicked(Message message, View sender) {
                                                 FragmentActivity activity = getActivity();
                                                 // Ensure that the message is still in the list
                                                 if (activity instanceof MessagesActivity && messages.indexOf(message) >= 0) {
                                                     ((MessagesActivity) activity).onMessageClicked(folder,
                                                                                                    message,
                                                                                                    sender);
                                                 }
                                             }

                                             /**
                                              * When a user takes an action on a message, trigger that action
                                              *
                                              * @param message    The message to be acted on
                                              * @param viewHolder The viewHolder that displays the message
                                              */
                                             @Override
                                             public void onMessageActionRequested(Message message, MessageViewHolder viewHolder) {
                                                 FragmentActivity activity = getActivity();
                                                 // Ensure that the message is still in the list
                                                 if (activity instanceof MessageService.MessageSwipeListener && messages.indexOf(message) >= 0) {
                                                     ((MessageService.MessageSwipeListener) activity).onMessageSwiped(message, folder, viewHolder);
                                                 }
                                             }
                                         });
        recyclerView.setAdapter(adapter);

        // We need to listen for changes in the recyclerView's loading state,
        // so we can disable user interactions when it's loading
        recyclerView.setLoadingListener(new GrowableRecyclerView.LoadingListener() {
            @Override
            public void onLoadingStarted() {
                // Loading is starting, disable pull-to-refresh
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onLoadMore() {
                // Load more messages
                loadMessages();
            }

            @Override
            public void onLoadingFinished() {
                // Loading is completed, enable pull-to-refresh
                swipeRefreshLayout.setEnabled(true);
            }
        });

        // Add ItemTouchHandler
        // Register swipe callback for left and right swipes
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                                                                                                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false disables drag-to-reorder. Only swipes are handled.
                return false;
            }

            @Override
            public void onChildDraw(Canvas c,
                                    RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder,
                                    float dX,
                                    float dY,
                                    int actionState,
                                    boolean isCurrentlyActive) {
                // ignore footer view holder
                if (viewHolder instanceof MessageViewHolder) {
                    // When dX is 0 the previously recorded direction is kept, so a row at rest
                    // does not flip sides.
                    if (dX != 0) {
                        // Record the swipe direction: true when swiping to the left
                        ((MessageViewHolder) viewHolder).setSwiped(dX < 0);
                    }
                    // Draw the content view with the swipe translation
                    View itemView = ((MessageViewHolder) viewHolder).getContentView();
                    // Only the content view is translated, so whatever lies behind it in the row
                    // stays in place during the swipe.
                    getDefaultUIUtil().onDraw(c, recyclerView, itemView, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                //Trigger the action
                FragmentActivity activity = getActivity();
                if (activity instanceof MessageService.MessageSwipeListener && viewHolder instanceof MessageViewHolder) {
                    // The adapter position indexes messages directly. The footer row is excluded
                    // by the MessageViewHolder check above.
                    int swipedPosition = viewHolder.getAdapterPosition();
                    Message message = messages.get(swipedPosition);
                    ((MessageService.MessageSwipeListener) activity).onMessageSwiped(message, folder, (MessageViewHolder) viewHolder);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Load a set of messages and add them to the list
     */
    private void loadMessages() {
        // This guard stops overlapping requests, for example a scroll-triggered load during a
        // refresh. The flag is cleared in addMessages and on load errors.
        if (isLoading) {
            return;
        }

        isLoading = true;

        // Load a set of messages based on the current position
        MessageService.getMessages(positionInfo, loadingTrackers, folder, new MessageService.MessageLoadListener() {
            @Override
            public void onLoadSuccess(ResponseList<Message> response, List<IncrementalLoadingTracker> tracker, List<OrganizationInfo> organizations) {
                // Remove the loading indicator
                if(messages.get(messages.size() - 1) == null) {
                    messages.remove(messages.size() - 1);
                }

                MessageListFragment.this.organizations.clear();
                if(organizations != null && !organizations.isEmpty())   {
                    MessageListFragment.this.organizations.addAll(organizations);
                }

                addMessages(response, tracker);
                // This keeps fetching pages back to back until the list holds 25 rows or the
                // server reports no more.
                if(shouldLoadMore()) {
                    loadMessages();
                }
            }

            @Override
            public void onLoadError(ServiceError error) {
                // Show the user an error
                ViewUtils.showLoadingFailed(recyclerView);
                isLoading = false;
            }
        });
    }

    /**
     * Return true if we should load more messages
     */
    private boolean shouldLoadMore() {
        // The count includes the null spinner row. For example, a first page of 10 messages plus
        // the spinner gives 11, which is below 25, so another page is requested.
        return hasMoreMessages && messages.size() < 25;
    }

    private void updateErrorBanner() {
        // The banner is shown only when some organizations failed to load. This method never hides
        // it.
        if(organizations.isEmpty()) {
            return;
        }

        errorBannerContainer.setVisibility(View.VISIBLE);
        errorBanner.setText(getString(R.string.wp_community_msg_error));

        errorBannerContainer.setOnClickListener(this::onErrorBannerClicked);

        // The right-to-left check comes from a resource, and gravity-based alignment makes the
        // banner text follow it.
        if(getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            errorBanner.setGravity(Gravity.END);
            errorBanner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    /**
     * Refresh list by clearing all existing items and loading from scratch
     */
    public void refreshMessages() {
        // There is nothing to load for the no-list view.
        if (folder == MessageFolder.NO_LIST) {
            // NO_LIST never loads. It only resets the views, hiding both the list and the empty
            // text.
            updateViewVisibility();
            return;
        }

        // Reset the list's loading state
        recyclerView.reset();
        isLoading = true;
        // Passing a null position and null trackers starts loading from the top. The old rows are
        // cleared only once the new page arrives.
        MessageService.getMessages(null, null, folder, new MessageService.MessageLoadListener() {
            @Override
            public void onLoadSuccess(ResponseList<Message> response, List<IncrementalLoadingTracker> tracker, List<OrganizationInfo> organizations) {
                // Clear list
                messages.clear();
                MessageListFragment.this.organizations.clear();
                if(organizations != null && !organizations.isEmpty()) {
                    MessageListFragment.this.organizations.addAll(organizations);
                }
                addMessages(response, tracker);
                if(shouldLoadMore()) {
                    loadMessages();
                }
            }

            @Override
            public void onLoadError(ServiceError error) {
                isLoading = false;

                // If this list can not load the information, inform the user by presenting an alert
                // and close the screen when it is dismissed
                DialogUtil.showAlert(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogUtil.DialogActionListener() {
                    @Override
                    public void onPrimaryAction(DialogInterface dialog, int whichButton) {
                        return;
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Return true if there are no messages
     */
    private boolean hasNoMessages() {
        // A lone null is only the spinner row, so the list counts as empty.
        return messages.isEmpty() || (messages.size() == 1 && messages.get(0) == null);
    }

    /**
     * Add a list of messages to the adapter
     *
     * @param response        A response that contains a list of messages, loadMore and positionInfo
     * @param loadingTrackers A list of tracker objects, for each organization.
     */
    private void addMessages(ResponseList<Message> response, List<IncrementalLoadingTracker> loadingTrackers) {

        for (Message message : response.getItems()) {
            message.setFolder(folder);
        }

        messages.addAll(response.getItems());

        // With H2G enabled, paging follows the per-organization trackers and one combined
        // load-more flag. Otherwise it follows a single PositionInfo string.
        if(FeatureUtil.isFeatureAvailable(AuthenticateResponse.Available2017Features.H2G_ENABLED))
        {
            this.loadingTrackers.clear();
            this.loadingTrackers.addAll(loadingTrackers);
            loadMoreTracker.setLoadingTrackers(this.loadingTrackers);
            // Boolean.valueOf yields false for a missing property, so an absent flag ends paging.
            hasMoreMessages = Boolean.valueOf((String) response.getProperties().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
        }
        else
        {
            positionInfo = (String) response.getProperties().get("PositionInfo");
            loadMoreTracker.setPositionInfo(positionInfo);
            hasMoreMessages = Boolean.valueOf((String) response.getProperties().get("LoadMore"));
        }


        loadMoreTracker.setHasMore(hasMoreMessages);

        // The trailing null row is added when more pages exist, and also whenever MEDICALADVICE is
        // present, even without more pages.
        if (hasMoreMessages || FeatureUtil.hasFeature("MEDICALADVICE")) {
            // If there are more messages to load, add an empty object to represent
            // the loading spinner
            messages.add(null);
        }

        adapter.notifyDataSetChanged();
        // The flag is cleared only after the new rows reach the adapter, so no second load can
        // start in between.
        isLoading = false;

        // Check the visibility
        updateViewVisibility();
    }


    /**
     * Composing is possible when either message type is available. This matches the branches in
     * startCompose.
     */
    public static boolean canCompose() {
        boolean canCompose = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean hasMedicalAdvice = FeatureUtil.hasFeature("MEDICALADVICE");

        return (hasMedicalAdvice || canCompose);
    }

    public void showMessageTypePicker(final Context context) {
        CharSequence[] items = new CharSequence[2];
        items[0] = CustomStrings.getString(context,
                                            CustomStrings.StringType.MED_ADVICE_TYPE);
        items[1] = CustomStrings.getString(context,
                                            CustomStrings.StringType.CUST_SVC_TYPE);

        // Remove the previously cached build to prevent
        // the old dialog from being used again
        messageTypeDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.wp_message_type_title);

        builder.setItems(items, (dialog, which) -> onMessageTypeSelected(context, dialog, which));

        builder.setNegativeButton(R.string.wp_generic_cancel, (dialog, which) -> onTypeDialogCancelled(dialog, which));

        // Show the dialog and store it so we dismiss it if needed.
        messageTypeDialog = builder.create();
        messageTypeDialog.show();
    }

    /**
     * Clear the flag of the provided message
     */
    public void clearMessageFlag(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            // Update the model and notify the observers
            // so they can update the UI
            messages.get(position).setFlagged(false);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * If there are messages, show the list, or show the empty view. Always hide loading indicator
     */
    protected void updateViewVisibility() {
        loadingView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (hasNoMessages()) {
            swipeRefreshLayout.setVisibility(View.GONE);

            if (folder == MessageFolder.NO_LIST) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }

        updateErrorBanner();
    }


    /**------- Organization picker -------**/


    /**
     * Loads the list of organizations. If there's only one organization available, compose a medical advice message directly.
     * If > 1 then present the user with the list to choose and compose message for that org only.
     */
    public void startOrganizationPicker()
    {
        communityLoadingView.setVisibility(View.VISIBLE);
        CommunityManager.getOrganizations(new CommunityManager.OrganizationsListener()
        {
            @Override
            public void onOrganizationsLoaded(List<OrganizationInfo> orgs)
            {
                // Zero or one organization skips the picker, and medical advice is composed with
                // no organization chosen.
                if(orgs.size() <= 1)
                {
                    //Only one entry, don't present a picker
                    startActivity(ComposeActivity.makeIntent(getContext(), Message.MessageType.kMessageTypeMedicalAdvice));
                }
                else
                {
                    final OrganizationPickerDialog popup = OrganizationPickerDialog.newInstance(orgs, getString(R.string.wp_msg_organization_select));
                    popup.setOnOrganizationSelectedListener(orgInfo -> composeForOrganization(popup, orgInfo));
                    popup.show(getActivity().getSupportFragmentManager(), "OrganizationInfoFragment");
                }
                // The loading view is hidden after either branch, but on error it stays visible
                // while the alert is shown.
                communityLoadingView.setVisibility(View.GONE);
            }

            //Present compose screen for the org and dismiss the picker
            private void composeForOrganization(OrganizationPickerDialog picker, OrganizationInfo orgInfo)
            {
                startActivity(ComposeActivity.makeIntentForOrganization(getContext(), Message.MessageType.kMessageTypeMedicalAdvice, orgInfo));
                picker.dismiss();
            }

            @Override
            public void onError()
            {
                // Show error and finish the activity when the alert is dismissed
                DialogUtil.showAlert(getContext(), 0, R.string.wp_generic_servererror, 0, new DialogUtil.DialogActionListener()
                {
                    @Override
                    public void onPrimaryAction(DialogInterface dialog, int whichButton) { }

                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        getActivity().finish();
                    }
                });
            }
        }, "51");
    }


    /**------- Click Listeners -------**/


    /**
     * Called when the compose new message button is clicked.
     *
     * @param v The view clicked
     */
    private void onComposeClicked(View v) {
        Context context = getContext();
        startCompose(context);
    }

    /**
     * Start the compose process: open a compose message screen or present a dialog to choose between message types
     */
    public void startCompose(Context context) {
        boolean hasCustomerService =
                BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean hasMedicalAdvice = FeatureUtil.hasFeature("MEDICALADVICE");

        // Both types available shows the type picker. Otherwise the one available type is used,
        // and medical advice may first go through the organization picker.
        if (hasMedicalAdvice && hasCustomerService) {
            // Show dialog listing types to select between
            showMessageTypePicker(context);
        } else if (hasCustomerService) {
            startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeCustomerService));
        } else if (hasMedicalAdvice) {

            //If the community is enabled, let the patient choose an organization first
            if(FeatureUtil.isCommunityEnabled()) {
                startOrganizationPicker();
            }
            else
            {
                startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
            }
        }
    }

    /**
     * When a message type is selected, start composing a message of that type
     *
     * @param dialog The dialog that provoked the callback
     * @param which  The selected message type
     */
    private void onMessageTypeSelected(Context context, DialogInterface dialog, int which) {
        // Indices follow the items array built in showMessageTypePicker: 0 is medical advice and 1
        // is customer service.
        switch (which) {
            case 0/*medical advice*/:
                if(FeatureUtil.isCommunityEnabled())
                {
                    startOrganizationPicker();
                }
                else
                {
                    startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
                }
                break;

            case 1 /*cust svc*/:
                startActivity(ComposeActivity.makeIntent(context, Message.MessageType.kMessageTypeCustomerService));
                break;
        }
    }

    /**
     * If there are organizations whose messages failed to retrieve, when a user clicks on the error banner, they are taken to a popup to see the organizations
     */
    private void onErrorBannerClicked(View v)
    {
        String title = getString(R.string.wp_community_msg_popup_title);
        OrganizationInfoPopup popup = OrganizationInfoPopup.newInstance(organizations, title);
        popup.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    private void onTypeDialogCancelled(DialogInterface dialog, int which) {
        //dismiss the Dialog
        messageTypeDialog.cancel();
    }

    /**
     * Remove a message from the list
     */
    public void removeMessage(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            messages.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Remove the provided message and reset the ViewHolder
     *
     * @param message    The message to remove
     * @param viewHolder The messageViewHolder that was swiped
     */
    public void removeMessageFromHolder(Message message, MessageViewHolder viewHolder) {
        // The swiped row is reset before the adapter is notified, so a recycled holder does not
        // keep its offset.
        viewHolder.resetSwipe();

        int position = messages.indexOf(message);
        if (position >= 0) {
            messages.remove(position);
            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set the flag of the provided message
     */
    public void setMessageFlag(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            // Only the pending flag is set here. clearMessageFlag is the path that changes the
            // flagged state itself.
            messages.get(position).setFlagPending(true);
            adapter.notifyItemChanged(position);
        }
    }

}
