/*
 * Offers four issue categories and opens the description screen for the one tapped. Each button
 * passes the label in the current language as the title and the same label resolved in English as
 * the subject. The description fragment is built through App.factory() by key and replaces the
 * content of reportissue_container. It reads both strings from its arguments, using the title for
 * the action bar and the subject for the report.
 */
package com.evmetia.medinav3.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;

import java.util.Locale;

public class ReportIssueTypeFragment extends BaseAppFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_issue_type, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btnReportIssueNotWorking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the title follows the device language, but the subject is always the
                // English form of something_not_working.
                openReportIssueDescriptionFrag(getString(R.string.something_not_working), getDescriptionInEnglish(R.string.something_not_working));
            }
        });
        view.findViewById(R.id.btnReportIssueWrongData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportIssueDescriptionFrag(getString(R.string.some_wrong_data), getDescriptionInEnglish(R.string.some_wrong_data));
            }
        });
        view.findViewById(R.id.btnReportIssueWrongRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportIssueDescriptionFrag(getString(R.string.wrong_route), getDescriptionInEnglish(R.string.wrong_route));
            }
        });
        view.findViewById(R.id.btnReportIssueFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportIssueDescriptionFrag(getString(R.string.general_feedback), getDescriptionInEnglish(R.string.general_feedback));
            }
        });
    }

    private void openReportIssueDescriptionFrag(String title, String reportSubject) {
        // The cast assumes the factory returns a Fragment for this key, and the same key is reused
        // below as the fragment tag.
        Fragment reportIssueDescriptionFragment = (Fragment) App.factory().build(BaseClassFactory.CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT);
        Bundle extras = new Bundle();
        extras.putString("paramTitle", title);
        // Uses the shared constant for the subject; the title key is a literal that must match the
        // one read in initParams.
        extras.putString(ReportIssueDescriptionFragment.REPORT_SUBJECT, reportSubject);
        reportIssueDescriptionFragment.setArguments(extras);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.reportissue_container, reportIssueDescriptionFragment, BaseClassFactory.CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT);
        fragmentTransaction.commit();
    }

    /**
     * Copies the current configuration and changes only the locale, so getString resolves the
     * English variant of the resource. This keeps report subjects the same across device
     * languages, and the "feedback" match in sendReport relies on it.
     */
    private String getDescriptionInEnglish(@StringRes int stringRes) {
        Configuration englishConfig = new Configuration(this.getContext().getResources().getConfiguration());
        englishConfig.setLocale(Locale.ENGLISH);
        return getContext().createConfigurationContext(englishConfig).getString(stringRes);
    }
}
