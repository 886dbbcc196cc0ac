/*
 * Hosts the issue report flow in one container: the type chooser is added once, and activity
 * results go to whichever fragment fills the container at that moment.
 */
package com.evmetia.medinav3.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppActivity;

/**
 * Report an issue: the type chooser first, then the description; picture results go to the shown
 * screen.
 */
public class ReportIssueActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_report_issue));
        setActionBarTitle(getString(R.string.report_issue));
        // On recreation the fragment manager restores the shown fragment, so adding one here again
        // would stack a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.reportissue_container, new ReportIssueTypeFragment()).commitNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.reportissue_container);
        // With an empty container the result is dropped.
        if (shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }
}
