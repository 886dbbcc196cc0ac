/*
 * Collects a free-text issue description and up to three attached images, then sends them as a
 * help-desk report. The type screen supplies a title and a subject through the arguments.
 * initViews builds a horizontal preview list over screenshotPathList, and the adapter reads that
 * same list while the add, remove and activity-result paths change it. Adding an image checks the
 * count cap and the storage read permission before opening the picture source chooser, whose
 * result arrives in onActivityResult. Sending builds a HelpDeskReport, hands it to a ReportsDao,
 * and the callback reports the outcome and finishes the activity on success.
 */
package com.evmetia.medinav3.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.reports.dao.ReportsDao;
import com.evmetia.medinav3.data.reports.dao.impl.ReportsDaoZendeskImpl;
import com.evmetia.medinav3.data.reports.model.HelpDeskReport;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.PictureChooserUtils;
import com.evmetia.sdk.core.utils.SysHelper;

import java.util.ArrayList;
import java.util.List;

public class ReportIssueDescriptionFragment extends BaseAppFragment implements View.OnClickListener {

    private static final String TAG = ReportIssueDescriptionFragment.class.getSimpleName();
    /**
     * Argument key for the report subject: ReportIssueTypeFragment writes it and initParams reads
     * it, while the title uses the literal key "paramTitle" on both sides.
     */
    public static final String REPORT_SUBJECT = "paramSubject";

    /**
     * Checked only by the add button before the chooser opens; onActivityResult adds without
     * re-checking, so the cap holds because the chooser never opens once three paths are listed.
     */
    private static final int MAX_ATTACHMENT_NUMBER = 3;
    /**
     * Distinct request codes let onRequestPermissionsResult and onActivityResult tell this
     * fragment's requests apart; PICK_IMAGE_REQUEST is also passed to PictureChooserUtils.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 1000;
    private static final int PICK_IMAGE_REQUEST = 100;

    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    private String paramTitle;
    private String paramSubject;
    private EditText editReportIssueDescription;
    private List<String> screenshotPathList;
    private ScreenshotListAdapter screenshotListAdapter;
    /**
     * Path returned by PictureChooserUtils when the chooser opens; onActivityResult falls back to
     * it when the result intent carries no data Uri.
     */
    private String latestPhotoPath;
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = inflater.inflate(R.layout.fragment_report_issue_description, viewGroup, false);
        // Must run before initViews, which puts paramTitle into the action bar.
        initParams(getArguments());
        initViews(inflate);
        return inflate;
    }

    private void initParams(Bundle bundle) {
        // Without arguments both fields stay null; the string defaults only cover a missing key in
        // a bundle that exists.
        if (bundle != null) {
            paramTitle = bundle.getString("paramTitle", getString(R.string.report_issue));
            paramSubject = bundle.getString(REPORT_SUBJECT, getString(R.string.report_issue));
        }
    }

    /**
     * The adapter holds screenshotPathList by reference, so each change to the list has to be
     * followed by a notify call before the preview updates. A new empty list is made on every
     * onCreateView, so earlier attachments do not carry over.
     */
    private void initViews(View view) {
        ((BaseAppActivity) getActivity()).setActionBarTitle(paramTitle);
        RecyclerView rvImagePreview = view.findViewById(R.id.screenshotsRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvImagePreview.setLayoutManager(layoutManager);
        rvImagePreview.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        rvImagePreview.setHasFixedSize(true);

        editReportIssueDescription = view.findViewById(R.id.editReportIssueDescription);
        screenshotPathList = new ArrayList<>();
        screenshotListAdapter = new ScreenshotListAdapter(getActivity(), screenshotPathList);
        screenshotListAdapter.setOnRemoveClickListener(new ScreenshotListAdapter.ScreenshotViewHolder.OnRemoveScreenshotClickListener() {
            @Override
            public void onClick(int position) {
                // position is NO_POSITION when the item is already being removed
                if (position >= 0) {
                    screenshotPathList.remove(position);
                    screenshotListAdapter.notifyItemRemoved(position);
                }
            }
        });

        rvImagePreview.setAdapter(screenshotListAdapter);

        view.findViewById(R.id.btnReportIssueAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three paths already listed the size check fails and only the
                // max_attachment_number toast is shown.
                if (screenshotPathList.size() < MAX_ATTACHMENT_NUMBER) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    // When permission is missing the chooser is not opened here;
                    // onRequestPermissionsResult opens it once the permission is granted.
                    if (!SysHelper.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(permissions, PERMISSIONS_REQUEST_READ_STORAGE);
                    } else {
                        latestPhotoPath = PictureChooserUtils.showPictureSourceDialog(getActivity(), PICK_IMAGE_REQUEST);
                    }
                } else {
                    Toast.makeText(App.get(), getString(R.string.max_attachment_number), Toast.LENGTH_SHORT).show();
                }
            }
        });

        view.findViewById(R.id.btnReportIssueSend).setOnClickListener(this);
    }

    /**
     * The send button passes three nulls, which selects the plain body: the description plus "
     * [Android]" and no email. Otherwise the email is set and the body becomes "<text>. Reported
     * by <first> <last>, <email>.[Android]", where any null part is written as "null".
     */
    private void sendReport(String firstName, String lastName, String email) {
        //Logic to send report.
        final ReportsDao reportsDao = new ReportsDaoZendeskImpl();

        HelpDeskReport helpDeskReport = new HelpDeskReport();
        // The subject is English text from ReportIssueTypeFragment, so this match on "feedback"
        // works the same whatever the display language is; a null subject counts as a problem.
        if (paramSubject != null && paramSubject.contains("feedback")) {
            helpDeskReport.setType("question");
        } else {
            helpDeskReport.setType("problem");
        }
        helpDeskReport.setSubject(paramSubject);
        if (firstName == null && lastName == null && email == null) {
            helpDeskReport.setBody(editReportIssueDescription.getText().toString() + " [Android]");
        } else {
            helpDeskReport.setEmail(email);
            helpDeskReport.setBody(editReportIssueDescription.getText().toString() + ". Reported by " + firstName + " " + lastName + ", " + email + ".[Android]");
        }
        helpDeskReport.setPriority("normal");
        helpDeskReport.setStatus("new");

        ReportsDao.WebTaskInterface webTaskCallback = new ReportsDao.WebTaskInterface() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                // A null result means no network, and an empty string means the send failed. Any
                // other string counts as success; in all three cases the dialog is dismissed
                // below. The texts come from the app, since the screen may be gone by now.
                if (result == null) {
                    Toast.makeText(App.get(), App.get().getString(R.string.network_not_avalaible), Toast.LENGTH_SHORT).show();
                    Log.e(getClass().getSimpleName(), "onShow - report not sent");
                } else {
                    String response = (String) result;
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(App.get(), App.get().getString(R.string.couldnt_sent_report), Toast.LENGTH_SHORT).show();
                        Log.e(getClass().getSimpleName(), "onShow - report not sent.");
                    } else {
                        Log.d(getClass().getSimpleName(), "RESPONSE: " + response);
                        Toast.makeText(App.get(), App.get().getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        // Any listed path selects the call that uploads files, and an empty list selects the
        // text-only call. The list is the same one the previews show.
        if (screenshotPathList != null && !screenshotPathList.isEmpty()) {
            reportsDao.sendHelpDeskReportWithFile(getActivity(), helpDeskReport, screenshotPathList, webTaskCallback);
        } else {
            reportsDao.sendHelpDeskReport(getActivity(), helpDeskReport, webTaskCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass, so results meant for other requests are not
        // consumed here.
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A Uri in the result is resolved to a path, and one that gives no path adds
                // nothing. Without a Uri, the path saved when the chooser was opened is used.
                if (data != null && data.getData() != null) {
                    Uri selectedImageUri = data.getData();
                    String imagePath = getRealPathFromURI(selectedImageUri);
                    if (imagePath != null) {
                        screenshotPathList.add(imagePath);
                    } else {
                        Toast.makeText(App.get(), getString(R.string.file_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!TextUtils.isEmpty(latestPhotoPath)) {
                        screenshotPathList.add(latestPhotoPath);
                    } else {
                        Toast.makeText(App.get(), getString(R.string.there_was_an_error), Toast.LENGTH_SHORT).show();
                        Log.e(getClass().getSimpleName(), "Photo Path is empty or null. Image file was not created before picture intent.");
                    }
                }
                // A full refresh covers the one add or the no-op, since at most one path is
                // appended per result.
                screenshotListAdapter.notifyDataSetChanged();
            } else {
                // Cancelling the chooser also lands here and shows the file_error toast.
                Log.e(TAG, "request code:" + resultCode + " is different from RESULT_OK. ");
                Toast.makeText(App.get(), getString(R.string.file_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The actual permission state is re-checked rather than grantResults. When it is granted the
     * chooser opens at once and latestPhotoPath is replaced with the new path, so the user does
     * not have to tap add again. The superclass is called for every request code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
            if (!SysHelper.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(App.get(), getString(R.string.application_requires_permission), Toast.LENGTH_LONG).show();
            } else {
                latestPhotoPath = PictureChooserUtils.showPictureSourceDialog(getActivity(), PICK_IMAGE_REQUEST);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnReportIssueSend) {
            // Always sends with no name or email, which gives the anonymous body form in
            // sendReport.
            sendReport(null, null, null);
        }
    }

    /**
     * Get a file path from a Uri. For file Uris this is the Uri path; for
     * content Uris it is the _data column (or the display name for the
     * gallery3d provider).
     *
     * @param contentUri The Uri to query.
     */
    private String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String result = null;
        try {
            // Content Uris are queried through the resolver, file Uris give their path directly,
            // and any other scheme leaves the result null.
            if (SCHEME_CONTENT.equals(contentUri.getScheme())) {
                String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
                try (Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex;
                        // For this provider the display name is read in place of the data column,
                        // as the method comment describes.
                        if (contentUri.toString().startsWith("content://com.google.android.gallery3d")) {
                            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        } else {
                            columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        }
                        // getColumnIndex gives -1 when the provider lacks the column. An empty
                        // value is treated as missing, so the null result makes onActivityResult
                        // show file_error.
                        if (columnIndex != -1) {
                            String value = cursor.getString(columnIndex);
                            if (!TextUtils.isEmpty(value)) {
                                result = value;
                            }
                        }
                    }
                }
            } else if (SCHEME_FILE.equals(contentUri.getScheme())) {
                result = contentUri.getPath();
            }
        } catch (IllegalArgumentException | SecurityException ignored) {
        }
        return result;
    }
}
