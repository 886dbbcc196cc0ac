/*
 * Screen for writing a new message of the type given in its intent, optionally addressed to one
 * organisation. On creation it fetches the proxies who may view the message and their
 * confidentiality setting; the viewers button opens a selection dialog, and the choice comes back
 * through onViewersSelected. Send posts the subject, body and chosen viewer ids, and on success
 * broadcasts MESSAGE_SENT locally and closes. Every call carries the type and organisation id from
 * the intent through newService.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A new message of one type (to one organisation where one was picked): subject, body and the
 * proxies who may see it. Send posts it and tells the Sent folder.
 */
public class ComposeActivity extends MyChartActivity implements ViewerSelectionDialogFragment.ViewerSelectionListener {
    /**
     * Local broadcast action sent after a successful send, so receivers in this app can refresh.
     */
    public static final String MESSAGE_SENT = "epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ORGANIZATION = "organization";
    /**
     * Filled once the viewers call returns, with a label row first and the server's viewers after
     * it; empty until then.
     */
    private final ArrayList<MessageViewer> viewers = new ArrayList<>();
    /**
     * Replaced as a whole by onViewersSelected; its ids are what send posts, so an empty list
     * sends no viewers.
     */
    private final ArrayList<MessageViewer> selectedViewers = new ArrayList<>();
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    private Button viewersButton;

    public static Intent makeIntent(Context context, Message.MessageType type) {
        return new Intent(context, ComposeActivity.class).putExtra(EXTRA_TYPE, type);
    }

    public static Intent makeIntentForOrganization(Context context, Message.MessageType type, OrganizationInfo organization) {
        return makeIntent(context, type).putExtra(EXTRA_ORGANIZATION, organization);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_msg_compose);
        // Any type other than customer service, including a missing extra, gets the medical advice
        // title.
        setTitle(getIntent().getSerializableExtra(EXTRA_TYPE) == Message.MessageType.kMessageTypeCustomerService
                ? R.string.wp_message_type_customer_service : R.string.wp_message_type_medical_advice);
        viewersButton = findViewById(R.id.wp_compose_viewers);
        // The fields are read when the button is tapped, not at setup, so the dialog gets whatever
        // the viewers call has loaded by then.
        viewersButton.setOnClickListener(v -> ViewerSelectionDialogFragment.newInstance(viewers, selectedViewers, confidentialitySetting)
                .show(getSupportFragmentManager(), "ViewerSelectionDialogFragment"));
        findViewById(R.id.wp_compose_send).setOnClickListener(v -> send());
        WebService<GetMessageViewersResponse> service = newService("/api/messages/viewers", GetMessageViewersResponse.class);
        service.setCompleteListener(response -> {
            // the list's first row is its label
            viewers.add(new MessageViewer(null, getString(R.string.wp_message_viewers_label), null));
            viewers.addAll(response.getViewers());
            confidentialitySetting = response.getConfidentialitySetting();
            // Enabled only when the server returned at least one viewer; the label row alone does
            // not count.
            viewersButton.setEnabled(response.getViewers().size() > 0);
        });
        service.run();
    }

    @Override
    public void onViewersSelected(ArrayList<MessageViewer> selected) {
        selectedViewers.clear();
        selectedViewers.addAll(selected);
    }

    private void send() {
        List<String> viewerIds = new ArrayList<>();
        for (MessageViewer viewer : selectedViewers) {
            viewerIds.add(viewer.getId());
        }
        WebService<Object> service = newService("/api/messages/send", Object.class);
        service.addParameter("Subject", ((EditText) findViewById(R.id.wp_compose_subject)).getText().toString());
        service.addParameter("Body", ((EditText) findViewById(R.id.wp_compose_body)).getText().toString());
        service.addParameter("Viewers", viewerIds);
        service.setCompleteListener(response -> {
            // The broadcast goes out before finish, so the Sent folder can refresh while this
            // screen closes.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MESSAGE_SENT));
            finish();
        });
        // On failure the screen stays open with its text, behind a generic server error alert with
        // the default OK button.
        service.setErrorListener(error -> DialogUtil.showAlert(this, 0, R.string.wp_generic_servererror, 0, null));
        service.run();
    }

    private <T> WebService<T> newService(String path, Class<T> type) {
        UserContext user = MyChartApplicationComponent.get().getCurrentUserContext();
        // Read on each call, so every request of this screen carries the same organisation from
        // the intent.
        OrganizationInfo organization = getIntent().getParcelableExtra(EXTRA_ORGANIZATION);
        WebService<T> service = WebService.forUser(user, path, type);
        // The enum's string form is sent; if the extra is missing, String.valueOf turns it into
        // the text null.
        service.addParameter("Type", String.valueOf(getIntent().getSerializableExtra(EXTRA_TYPE)));
        // Without an organisation extra, OrgId is passed as null.
        service.addParameter("OrgId", organization == null ? null : organization.getOrganizationId());
        return service;
    }
}
