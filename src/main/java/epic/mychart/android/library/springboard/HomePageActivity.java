/*
 * Shows the home menu. onCreate checks access, greets the user and wires a list whose rows come
 * from MENU, filtered by the search text. showItems rebuilds shownItems and the adapter together,
 * so a row's position always indexes the matching HomePageMenuItem. onQueryChanged classifies each
 * edit, refilters and audits it, so audit events mark the menu's opening, every search edit, each
 * selection and the final close, all carrying the current query. Any touch on the screen resets
 * the idle timer.
 */
package epic.mychart.android.library.springboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuSearchItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.messages.MessageService;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.location.arrival.AppointmentArrivalActivity;

/**
 * The portal's home page: a menu of the portal's features with a search box that filters it. The
 * menu's actions are audited through HomePageMenuAuditEventUtils.
 */
public class HomePageActivity extends AppCompatActivity {
    /**
     * The portal's features, in menu order.
     */
    static final List<HomePageMenuItem> MENU = Arrays.asList(
            new HomePageMenuItem("Inbox", R.string.wp_homepage_inbox, MessagesActivity.class),
            new HomePageMenuItem("Sent", R.string.wp_homepage_sent, MessagesActivity.class,
                    MessagesActivity.EXTRA_FOLDER, MessageService.MessageFolder.SENT.getValue()),
            new HomePageMenuItem("Arrival", R.string.wp_homepage_arrival, AppointmentArrivalActivity.class));

    /**
     * Items now shown, in the same order as the adapter's rows; the click listener relies on this
     * to turn a row position into an item.
     */
    private final List<HomePageMenuItem> shownItems = new ArrayList<>();
    /**
     * Stays null when onCreate leaves early on the access check; onDestroy uses that to skip the
     * close audit for a menu that never opened.
     */
    private ArrayAdapter<String> adapter;
    /**
     * The search text as of the last edit. It starts empty so the first showItems lists every
     * item, and its length is compared with the next edit to tell deletions from entries.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without allowed access the screen closes before any layout, listener or audit is set up,
        // leaving adapter null.
        if (WPAPIHomepage.accessResultForHomepage() != WPAccessResult.ACCESS_ALLOWED) {
            finish();
            return;
        }
        setContentView(R.layout.wp_homepage_activity);
        UserContext user = MyChartApplicationComponent.get().getCurrentUserContext();
        ((TextView) findViewById(R.id.wp_homepage_title)).setText(getString(R.string.wp_homepage_welcome, user.getName()));

        // Starts with no rows; showItems fills it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView menu = findViewById(R.id.wp_homepage_menu);
        menu.setAdapter(adapter);
        // The position is the adapter row, which shownItems mirrors, so the item matches the
        // tapped title even after filtering; the same position is also passed as the request code
        // of the started screen.
        menu.setOnItemClickListener((parent, view, position, id) -> {
            HomePageMenuItem item = shownItems.get(position);
            // The selection is logged with the query that led to it, for example the Sent item
            // chosen after typing "se".
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_SELECTED,
                    query, new HomePageMenuSearchItem(item.getId(), getString(item.getTitle()))));
            // a feature screen may answer with a result, such as whether arrival was turned on
            startActivityForResult(new Intent(this, item.getScreen()).putExtras(item.getExtras()), position);
        });
        ((EditText) findViewById(R.id.wp_homepage_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the final text of an edit matters, so the other two callbacks stay empty.
                onQueryChanged(s.toString());
            }
        });
        // query is still empty here, so every menu item is listed.
        showItems();
        // The open event carries an empty query because nothing has been typed yet.
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_OPEN, ""));
    }

    /**
     * Classifies the edit against the previous query before replacing it: empty text is a clear,
     * shorter text a deletion, anything else an entry. For example "inb" then "in" gives
     * INPUT_DELETED, while "in" then "ix" (same length) gives INPUT_ENTERED.
     */
    private void onQueryChanged(String newQuery) {
        HomePageMenuAuditEvent.MenuActionType action = newQuery.isEmpty() ? HomePageMenuAuditEvent.MenuActionType.INPUT_CLEARED
                : newQuery.length() < query.length() ? HomePageMenuAuditEvent.MenuActionType.INPUT_DELETED
                : HomePageMenuAuditEvent.MenuActionType.INPUT_ENTERED;
        // Has to be set before showItems, which filters by this field rather than by an argument.
        query = newQuery;
        List<SearchResult> results = showItems();
        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(action, query, results));
    }

    /**
     * Shows the menu items whose titles contain the query, ignoring case, and gives them as search
     * results.
     */
    private List<SearchResult> showItems() {
        // Both lists are cleared together so row positions stay aligned with shownItems.
        shownItems.clear();
        adapter.clear();
        List<SearchResult> results = new ArrayList<>();
        // Trimmed and lower-cased once; a blank query becomes an empty needle, which every title
        // contains, so all items show.
        String needle = query.trim().toLowerCase(Locale.getDefault());
        for (HomePageMenuItem item : MENU) {
            // Titles are resolved from resources on each pass, so matching follows the language
            // the titles are shown in.
            String title = getString(item.getTitle());
            // Both sides are lower-cased with the same locale, so a needle "box" matches a title
            // "Inbox".
            if (title.toLowerCase(Locale.getDefault()).contains(needle)) {
                shownItems.add(item);
                adapter.add(title);
                results.add(new SearchResult(item.getId(), title));
            }
        }
        return results;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch on this screen counts as activity for the idle timer.
        WPAPIIdleTimer.resetTimer();
    }

    @Override
    protected void onDestroy() {
        // Only a real close is audited, not a rebuild for a configuration change; a null adapter
        // means onCreate ended early and no open event was logged.
        if (isFinishing() && adapter != null) {
            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_CLOSED, query));
        }
        super.onDestroy();
    }
}
