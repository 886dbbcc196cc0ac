/*
 * Screen for one message folder. It reads the folder number from the launching intent, hosts a
 * MessageListFragment in the content area, and answers the list's tap and swipe callbacks. A tap
 * marks the message read and shows its subject and body in a dialog. A swipe is routed to the
 * fragment according to the side the row recorded.
 */
package epic.mychart.android.library.messages;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.customactivities.MyChartActivity;

/**
 * One message folder (the "folder" extra, a MessageFolder value): opens a tapped message, and
 * flags (left swipe) or removes (right swipe) a swiped one in the list.
 */
public class MessagesActivity extends MyChartActivity implements MessageService.MessageSwipeListener {
    public static final String EXTRA_FOLDER = "folder";
    private MessageListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment is added only on first creation. After recreation the fragment manager
        // has already restored it, so it is looked up instead, which avoids adding a second copy.
        if (savedInstanceState == null) {
            MessageService.MessageFolder folder = MessageService.MessageFolder.getEnum(
                    getIntent().getIntExtra(EXTRA_FOLDER, MessageService.MessageFolder.INBOX.getValue()));
            fragment = MessageListFragment.newInstance(folder);
            // commitNow applies the transaction before onCreate returns rather than at a later
            // point.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        } else {
            fragment = (MessageListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    public void onMessageClicked(MessageService.MessageFolder folder, Message message, View sender) {
        // The read state changes only on the in-memory message; no request is made here.
        message.setRead(true);
        new AlertDialog.Builder(this).setTitle(message.getSubject()).setMessage(message.getBody())
                .setPositiveButton(epic.mychart.android.library.R.string.wp_generic_ok, null).show();
    }

    @Override
    public void onMessageSwiped(Message message, MessageService.MessageFolder folder, MessageViewHolder viewHolder) {
        // A right swipe removes the message. A left swipe toggles the flag by its current value:
        // it clears the flag if set and sets it otherwise.
        if (!viewHolder.isSwipedLeft()) {
            fragment.removeMessageFromHolder(message, viewHolder);
        } else if (message.isFlagged()) {
            fragment.clearMessageFlag(message);
        } else {
            fragment.setMessageFlag(message);
        }
    }
}
