/*
 * Holds the views of one message row and its swipe state. The adapter fills the text views and
 * resets the content offset on each bind. setSwiped records which side was swiped and labels the
 * action under the row, and MessagesActivity later reads isSwipedLeft to choose between flagging
 * and removing.
 */
package epic.mychart.android.library.messages;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

/**
 * A message row: its content over the swipe background (flag on one side, remove on the other).
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    private final View contentView;
    private final TextView swipeAction;
    /**
     * Package-private so the adapter in this package can fill these views directly.
     */
    final TextView subject;
    final TextView from;
    final TextView date;
    /**
     * Kept until the next setSwiped call. resetSwipe moves only the content's horizontal offset
     * back to 0 and leaves this value and the action label as they were.
     */
    private boolean swipedLeft;

    MessageViewHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.wp_msg_content);
        swipeAction = itemView.findViewById(R.id.wp_msg_swipe_action);
        subject = itemView.findViewById(R.id.wp_msg_subject);
        from = itemView.findViewById(R.id.wp_msg_from);
        date = itemView.findViewById(R.id.wp_msg_date);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Shows the action of the swipe's side: left flags, right removes.
     */
    public void setSwiped(boolean left) {
        swipedLeft = left;
        swipeAction.setText(left ? R.string.wp_msg_flag : R.string.wp_msg_remove);
    }

    public boolean isSwipedLeft() {
        return swipedLeft;
    }

    public void resetSwipe() {
        contentView.setTranslationX(0);
    }
}
