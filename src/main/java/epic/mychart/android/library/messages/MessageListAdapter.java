/*
 * Feeds a RecyclerView from the LoadMoreTracker's message list, where a null entry stands for the
 * footer row. getItemViewType picks the row type by that null check, and onCreateViewHolder
 * inflates either the footer layout or a MessageViewHolder. onBindViewHolder then fills the row:
 * the footer text follows hasMore, and a message row shows subject, sender and date and forwards
 * taps to the listener. Count and positions come straight from the shared list, so changes to that
 * list must be matched by notifying the adapter.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * The folder's messages; a null entry at the end is the footer (more to load, or how to ask for
 * medical advice).
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_FOOTER = 1;
    private final Context context;
    private final LoadMoreTracker loadMoreTracker;
    private final MessageService.MessageFolder folder;
    private final MessageService.MessageItemActionListener listener;

    public MessageListAdapter(Context context, LoadMoreTracker loadMoreTracker, MessageService.MessageFolder folder,
                              MessageService.MessageItemActionListener listener) {
        this.context = context;
        this.loadMoreTracker = loadMoreTracker;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at any position is treated as a footer, not only the last one.
        return loadMoreTracker.getMessages().get(position) == null ? TYPE_FOOTER : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer needs no holder fields, so an empty anonymous ViewHolder wraps its view,
            // and the bind step looks up the text view each time.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.wp_msg_list_footer, parent, false)) {
            };
        }
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.wp_msg_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Message message = loadMoreTracker.getMessages().get(position);
        // The footer reads as loading more while hasMore is true; otherwise it shows the medical
        // advice text.
        if (message == null) {
            ((TextView) holder.itemView.findViewById(R.id.wp_msg_footer)).setText(loadMoreTracker.hasMore() ? R.string.wp_msg_loading_more : R.string.wp_msg_medical_advice_footer);
            return;
        }
        MessageViewHolder row = (MessageViewHolder) holder;
        // A recycled row may still be offset from an earlier swipe, so the content is moved back
        // to rest before it is filled.
        row.resetSwipe();
        row.subject.setText(message.getSubject());
        // Unread messages are shown in bold and read ones in normal type.
        row.subject.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        // A flagged message, or one with a flag pending, has its sender put into the
        // wp_msg_flagged_from format string; otherwise the plain sender is shown.
        row.from.setText(message.isFlagged() || message.isFlagPending() ? context.getString(R.string.wp_msg_flagged_from, message.getFrom()) : message.getFrom());
        row.date.setText(message.getDate());
        // The lambda captures this position's message, so rebinding a recycled row replaces the
        // listener with one for its new message.
        row.getContentView().setOnClickListener(v -> listener.onMessageClicked(message, v));
    }

    @Override
    public int getItemCount() {
        return loadMoreTracker.getMessages().size();
    }
}
