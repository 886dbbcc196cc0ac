/*
 * Declares how an issue report is sent, with or without attached files, and how the outcome comes
 * back through a two-step callback: onPreExecute before any work, then onPostExecute with the
 * result.
 */
package com.evmetia.medinav3.data.reports.dao;

import android.app.Activity;

import com.evmetia.medinav3.data.reports.model.HelpDeskReport;

import java.util.List;

/**
 * Sends issue reports to the help desk.
 */
public interface ReportsDao {

    /**
     * The outcome on the main thread: null without a network, "" when the help desk refused, else
     * its answer.
     */
    interface WebTaskInterface {
        void onPreExecute();

        void onPostExecute(Object result);
    }

    void sendHelpDeskReport(Activity activity, HelpDeskReport report, WebTaskInterface callback);

    /**
     * filePaths name local files to attach; an empty list sends the report alone.
     */
    void sendHelpDeskReportWithFile(Activity activity, HelpDeskReport report, List<String> filePaths, WebTaskInterface callback);
}
