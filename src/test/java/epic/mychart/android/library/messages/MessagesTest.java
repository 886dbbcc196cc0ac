/*
 * Exercises the message list, its paging and per-organisation mode, row actions, and the compose
 * screen against a MockWebServer. The dispatcher in setUp plays the server. It records every list
 * request body in lists, builds pages from inboxSize and replies with status, so a test shapes the
 * server by setting those fields and checks the app's requests by reading lists back. Tests sign
 * in with a feature set and open a folder from the home menu through open. They then wait with
 * TestPortal.await, because replies reach the screens off the main thread.
 */
package epic.mychart.android.library.messages;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evmetia.sdk.TestSdk;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.TestPortal;
import epic.mychart.android.library.community.OrganizationPickerDialog;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.springboard.HomePageActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Started in setUp and registered with TestPortal, so every app request in a test lands in the
     * dispatcher.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the bodies of /list requests in the order they arrive. They are added on the server's
     * thread, and the size of this list also sets the Sent folder's length.
     */
    private final List<JsonObject> lists = new ArrayList<>();
    /**
     * The number of messages in the Inbox; a test changes it before opening a folder.
     */
    private int inboxSize = 40;
    /**
     * HTTP code for list replies only; organisations, viewers and all other paths always answer
     * 200.
     */
    private int status = 200;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        // a folder of inboxSize messages, ten a page after the position; organisations; viewers
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read from a clone because reading consumes the buffer, and sentBody
                // later reads the same recorded request.
                JsonObject body = new Gson().fromJson(request.getBody().clone().readUtf8(), JsonObject.class);
                if (request.getPath().endsWith("/list")) {
                    synchronized (lists) {
                        lists.add(body);
                    }
                    if (body.has("Trackers")) {
                        // per organisation: ten of A's, then none; C could not be read
                        boolean first = body.get("Trackers").isJsonNull();
                        return new MockResponse().setBody("{\"Messages\":" + (first ? "[{\"Id\":\"a1\"},{\"Id\":\"a2\"}]" : "[]")
                                + ",\"Trackers\":[{\"OrgId\":\"A\",\"PositionInfo\":\"2\",\"HasMore\":" + first + "}],"
                                + "\"FailedOrganizations\":[{\"OrgId\":\"C\",\"Name\":\"Org C\"}]}");
                    }
                    // A null PositionInfo starts from 0; otherwise the position the app sends back
                    // is the next index.
                    int start = body.get("PositionInfo").isJsonNull() ? 0 : body.get("PositionInfo").getAsInt();
                    // The Sent folder's size is the number of list requests so far, this one
                    // included, so the first Sent load holds one message and the second holds two.
                    int size = "SENT".equals(body.get("Folder").getAsString()) ? lists.size() : inboxSize;
                    JsonArray page = new JsonArray();
                    // Up to ten messages from start, stopping at size; with size 40 and start 20
                    // this gives m20 to m29.
                    for (int i = start; i < Math.min(size, start + 10); i++) {
                        JsonObject message = new JsonObject();
                        message.addProperty("Id", "m" + i);
                        message.addProperty("Subject", "Subject " + i);
                        message.addProperty("From", "Dr. " + i);
                        page.add(message);
                    }
                    // PositionInfo is the index after the page, and LoadMore says whether any
                    // remain: start 30 with ten messages gives "40" and false. With status 500 the
                    // same body goes out under the error code.
                    return new MockResponse().setResponseCode(status).setBody("{\"Messages\":" + page + ",\"PositionInfo\":\""
                            + (start + page.size()) + "\",\"LoadMore\":" + (start + page.size() < size) + "}");
                }
                if (request.getPath().endsWith("/organizations")) {
                    // Org A is item 0 and Org B is item 1 in the picker.
                    return new MockResponse().setBody("{\"Organizations\":[{\"OrgId\":\"A\",\"Name\":\"Org A\"},{\"OrgId\":\"B\",\"Name\":\"Org B\"}]}");
                }
                if (request.getPath().endsWith("/viewers")) {
                    return new MockResponse().setBody("{\"Viewers\":[{\"Id\":\"1\",\"Name\":\"Sam\",\"Relationship\":\"Spouse\"},"
                            + "{\"Id\":\"2\",\"Name\":\"Alex\"}],\"ConfidentialitySetting\":" + (body.get("Type").getAsString().contains("Customer") ? 1 : 0) + "}");
                }
                // Every other path, /send included, answers success.
                return new MockResponse().setBody("{\"Success\":true}");
            }
        });
        server.start();
        TestPortal.pointAt(server);
    }

    @After
    public void tearDown() throws Exception {
        MyChartApplicationComponent.get().endSession();
        server.shutdown();
    }

    /**
     * Inbox is home menu item 0 and any other label is item 1; the label check fails early if the
     * menu order differs. The method waits until the list shows at least rows items, then returns
     * the activity.
     */
    private MessagesActivity open(String label, int rows) throws InterruptedException {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.wp_homepage_menu);
        int position = label.equals("Inbox") ? 0 : 1;
        assertEquals(label, menu.getAdapter().getItem(position));
        menu.performItemClick(null, position, position);
        Intent started = shadowOf(home).getNextStartedActivity();
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, started).setup().get();
        TestPortal.await(() -> list(activity).getAdapter().getItemCount() >= rows);
        return activity;
    }

    private static RecyclerView list(MessagesActivity activity) {
        return activity.findViewById(R.id.wp_Messages);
    }

    private static RecyclerView.ViewHolder row(MessagesActivity activity, int position) {
        RecyclerView list = list(activity);
        // Measuring and laying out at 480 by 4000 binds enough rows that
        // findViewHolderForAdapterPosition can find the requested position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theInboxPagesUntil25RowsThenOnScrollAndReloadsOnPull() throws Exception {
        TestPortal.signIn("Pat", 0);
        // Opening waits for 31 rows, which the app reaches by loading pages on its own, without
        // any scroll.
        MessagesActivity inbox = open("Inbox", 31);
        TestPortal.await(() -> lists.size() > 3);
        // three pages and the spinner row; the positions follow the server's
        assertEquals(31, list(inbox).getAdapter().getItemCount());
        assertEquals(3, lists.size());
        // The third request sends back "20", the position that the second reply returned.
        assertEquals("20", lists.get(2).get("PositionInfo").getAsString());
        assertEquals("INBOX", lists.get(0).get("Folder").getAsString());

        RecyclerView recycler = list(inbox);
        // Laid out 800 high so that scrollBy really moves the list and can reach its end.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        // a failed page says so, and a later scroll asks again
        status = 500;
        // Scrolling to the end asks for the page at 30. The 500 reply leads to the loading-failed
        // toast.
        recycler.scrollBy(0, 100000);
        TestPortal.await(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(inbox.getString(R.string.wp_loading_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        status = 200;
        // A small scroll up and then down again asks once more. The fifth request (index 4)
        // carries "30", and its reply fills the list to 40 with no loading row because LoadMore is
        // false.
        recycler.scrollBy(0, -100);
        recycler.scrollBy(0, 100000);
        TestPortal.await(() -> recycler.getAdapter().getItemCount() == 40);
        assertEquals(40, recycler.getAdapter().getItemCount());
        assertEquals("30", lists.get(4).get("PositionInfo").getAsString());

        SwipeRefreshLayout pull = inbox.findViewById(R.id.wp_messages_root);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Before the refresh, lists holds indexes 0 to 4: null, "10", "20", the failed "30" and
        // "30". A refresh restarts from null and pages again to 31 rows, adding three requests for
        // a total of 8.
        TestPortal.await(() -> lists.size() == 8 && recycler.getAdapter().getItemCount() == 31);
        assertTrue(lists.get(5).get("PositionInfo").isJsonNull());
        assertEquals(31, recycler.getAdapter().getItemCount());
    }

    @Test
    public void perOrganizationPagingFollowsTheTrackersAndBannersTheFailedOnes() throws Exception {
        // H2G_ENABLED switches list requests to per-organisation Trackers.
        TestPortal.signIn("Pat", 0, "H2G_ENABLED");
        MessagesActivity inbox = open("Inbox", 2);
        TestPortal.await(() -> lists.size() == 2 && list(inbox).getAdapter().getItemCount() == 2);
        // The second request sends org A's tracker back with position "2", taken from the first
        // reply. Its empty reply with HasMore false ends paging at two rows.
        assertEquals("2", lists.get(1).getAsJsonArray("Trackers").get(0).getAsJsonObject().get("PositionInfo").getAsString());
        assertEquals(2, list(inbox).getAdapter().getItemCount());
        View banner = inbox.findViewById(R.id.wp_msg_h2g_error_banner_container);
        // The failed organisation in each reply shows the banner, and tapping the banner opens the
        // organisation popup fragment.
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        shadowOf(getMainLooper()).idle();
        assertNotNull(inbox.getSupportFragmentManager().findFragmentByTag("OrganizationInfoPopup"));
    }

    @Test
    public void anEmptyFolderShowsItsTextAndAnErrorClosesTheList() throws Exception {
        TestPortal.signIn("Pat", 0);
        // With no messages, the empty text replaces the list root.
        inboxSize = 0;
        MessagesActivity inbox = open("Inbox", 0);
        TestPortal.await(() -> inbox.findViewById(R.id.wp_Messages_Empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.wp_Messages_Empty).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.wp_messages_root).getVisibility());

        // A 500 on the first page shows the generic server error, and dismissing that dialog
        // finishes the activity.
        status = 500;
        MessagesActivity failing = open("Inbox", 0);
        TestPortal.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(inbox.getString(R.string.wp_generic_servererror),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(failing.isFinishing());
    }

    @Test
    public void aTapOpensTheMessageAndSwipesFlagOrRemove() throws Exception {
        TestPortal.signIn("Pat", 0);
        inboxSize = 3;
        MessagesActivity inbox = open("Inbox", 3);
        // Tapping the first row opens a dialog titled with that message's subject.
        MessageViewHolder first = (MessageViewHolder) row(inbox, 0);
        first.getContentView().performClick();
        shadowOf(getMainLooper()).idle();
        Dialog opened = ShadowDialog.getLatestDialog();
        assertEquals("Subject 0", ((TextView) opened.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        opened.dismiss();

        RecyclerView recycler = list(inbox);
        // The swipe callback is private to ItemTouchHelper, so the helper is taken from the list's
        // first item decoration and the callback is read by reflection.
        ItemTouchHelper helper = (ItemTouchHelper) recycler.getItemDecorationAt(0);
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) callbackField.get(helper);
        // a left swipe flags the row
        callback.onChildDraw(new android.graphics.Canvas(), recycler, first, -50, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        // onChildDraw runs first with a drag in the same direction, as it would during a real
        // swipe, and then onSwiped delivers the swipe.
        callback.onSwiped(first, ItemTouchHelper.LEFT);
        shadowOf(getMainLooper()).idle();
        // The row is fetched again after idling because flagging rebinds it; its From line now
        // uses the flagged-from text.
        assertEquals(inbox.getString(R.string.wp_msg_flagged_from, "Dr. 0"), ((MessageViewHolder) row(inbox, 0)).from.getText().toString());
        // a right swipe removes the second
        MessageViewHolder second = (MessageViewHolder) row(inbox, 1);
        callback.onChildDraw(new android.graphics.Canvas(), recycler, second, 50, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onSwiped(second, ItemTouchHelper.RIGHT);
        shadowOf(getMainLooper()).idle();
        // Removal leaves two rows, and the message that was third moves up to position 1.
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Subject 2", ((MessageViewHolder) row(inbox, 1)).subject.getText().toString());
    }

    @Test
    public void composeAsksForTheTypeOrTheOrganizationWhenThereIsAChoice() throws Exception {
        inboxSize = 0;
        // With both message types enabled, the new-message button asks for a type; item 1 is
        // customer service.
        TestPortal.signIn("Pat", 0, "MEDICALADVICE", "CUSTOMERSERVICE");
        MessagesActivity inbox = open("Inbox", 0);
        inbox.findViewById(R.id.wp_message_new).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Medical advice", shadowOf(types).getItems()[0].toString());
        shadowOf(types).clickOnItem(1);
        Intent compose = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Message.MessageType.kMessageTypeCustomerService, compose.getSerializableExtra("type"));

        MyChartApplicationComponent.get().endSession();
        // With only one type, the compose screen opens directly.
        TestPortal.signIn("Pat", 0, "CUSTOMERSERVICE");
        MessagesActivity single = open("Inbox", 0);
        single.findViewById(R.id.wp_message_new).performClick();
        assertEquals(ComposeActivity.class.getName(), shadowOf(single).getNextStartedActivity().getComponent().getClassName());

        MyChartApplicationComponent.get().endSession();
        // COMMUNITY makes the button fetch organisations and show a picker first. Choosing item 1
        // opens compose for Org B with the medical advice type.
        TestPortal.signIn("Pat", 0, "MEDICALADVICE", "COMMUNITY");
        MessagesActivity community = open("Inbox", 0);
        community.findViewById(R.id.wp_message_new).performClick();
        TestPortal.await(() -> community.getSupportFragmentManager().findFragmentByTag("OrganizationInfoFragment") != null);
        OrganizationPickerDialog picker = (OrganizationPickerDialog) community.getSupportFragmentManager().findFragmentByTag("OrganizationInfoFragment");
        shadowOf(getMainLooper()).idle();
        ListView organizations = ((androidx.appcompat.app.AlertDialog) picker.getDialog()).getListView();
        organizations.performItemClick(null, 1, 1);
        Intent forOrganization = shadowOf(community).getNextStartedActivity();
        assertEquals(Message.MessageType.kMessageTypeMedicalAdvice, forOrganization.getSerializableExtra("type"));
        assertEquals("B", ((epic.mychart.android.library.sharedmodel.OrganizationInfo) forOrganization.getParcelableExtra("organization")).getOrganizationId());
    }

    /**
     * Builds the compose screen for a type and waits until the viewers button becomes enabled,
     * which happens off the main thread. It then taps the button and idles so the viewer dialog is
     * showing.
     */
    private ComposeActivity compose(Message.MessageType type) throws InterruptedException {
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                ComposeActivity.makeIntent(org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
        TestPortal.await(() -> compose.findViewById(R.id.wp_compose_viewers).isEnabled());
        compose.findViewById(R.id.wp_compose_viewers).performClick();
        shadowOf(getMainLooper()).idle();
        return compose;
    }

    private static androidx.appcompat.app.AlertDialog viewers(ComposeActivity compose) {
        // Returns the dialog shown by the viewer fragment, found by its tag.
        ViewerSelectionDialogFragment fragment = (ViewerSelectionDialogFragment) compose.getSupportFragmentManager()
                .findFragmentByTag("ViewerSelectionDialogFragment");
        return (androidx.appcompat.app.AlertDialog) fragment.getDialog();
    }

    @Test
    public void viewersAreChosenInListOrderUnlessTheSettingIsNo() throws Exception {
        TestPortal.signIn("Pat", 0, "MEDICALADVICE");
        // the test's server answers YES for customer service and NO for medical advice
        ComposeActivity compose = compose(Message.MessageType.kMessageTypeCustomerService);
        androidx.appcompat.app.AlertDialog dialog = viewers(compose);
        ListView rows = findList(dialog.getWindow().getDecorView());
        // Row 0 is a disabled "Proxies" header; viewer rows show the name with the relationship in
        // brackets.
        assertEquals("Proxies", rows.getAdapter().getItem(0).toString());
        assertEquals("Sam (Spouse)", rows.getAdapter().getItem(1).toString());
        assertFalse(rows.getAdapter().getView(0, null, rows).isEnabled());
        // The header is tapped with no effect, then rows 2 and 1 in that order. The send body
        // still lists the ids as ["1","2"], which follows list order rather than tap order.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        compose.findViewById(R.id.wp_compose_send).performClick();
        JsonObject sent = sentBody();
        assertEquals("[\"1\",\"2\"]", sent.get("Viewers").toString());

        // With the setting at NO, the dialog carries the non-selectable title and tapping a row
        // selects nothing, so Viewers goes out empty.
        ComposeActivity readOnly = compose(Message.MessageType.kMessageTypeMedicalAdvice);
        androidx.appcompat.app.AlertDialog names = viewers(readOnly);
        assertEquals(readOnly.getString(R.string.wp_messages_viewers_title_non_selectable),
                ((TextView) names.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        names.getListView().performItemClick(null, 1, 1);
        names.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        readOnly.findViewById(R.id.wp_compose_send).performClick();
        assertEquals("[]", sentBody().get("Viewers").toString());
    }

    /**
     * Searches the view tree depth first for the first ListView. The loop condition skips views
     * that are not ViewGroups, and null means none was found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject sentBody() throws InterruptedException {
        // Takes recorded requests in order, waiting up to five seconds for each, and skips any
        // that is not /send; skipped requests are gone from the queue. Returns null when a wait
        // ends with nothing.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().endsWith("/send")) {
                // Read directly here; the dispatcher read only a clone, so the body is still
                // whole.
                return new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class);
            }
        }
        return null;
    }

    @Test
    public void sendingPostsTheMessageAndTheSentFolderRefreshes() throws Exception {
        TestPortal.signIn("Pat", 0, "CUSTOMERSERVICE");
        // On the first Sent request lists holds one body, so the folder has exactly one message.
        MessagesActivity sent = open("Sent", 1);
        assertEquals("SENT", lists.get(0).get("Folder").getAsString());
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class,
                ComposeActivity.makeIntent(sent, Message.MessageType.kMessageTypeCustomerService)).setup().get();
        ((EditText) compose.findViewById(R.id.wp_compose_subject)).setText("Parking");
        ((EditText) compose.findViewById(R.id.wp_compose_body)).setText("Where do I park?");
        compose.findViewById(R.id.wp_compose_send).performClick();
        JsonObject body = sentBody();
        assertEquals("Parking", body.get("Subject").getAsString());
        assertEquals("Where do I park?", body.get("Body").getAsString());
        // The type goes out as its enum constant's name.
        assertEquals("kMessageTypeCustomerService", body.get("Type").getAsString());
        TestPortal.await(compose::isFinishing);
        assertTrue(compose.isFinishing());
        // A successful send refreshes the Sent folder, which shows up as a second list request.
        TestPortal.await(() -> lists.size() == 2);
        assertEquals(2, lists.size());
        assertNotNull(sent);
        // The refresh starts from a null PositionInfo instead of carrying on from the last page.
        assertNull(lists.get(1).get("PositionInfo").isJsonNull() ? null : "paged");
    }
}
