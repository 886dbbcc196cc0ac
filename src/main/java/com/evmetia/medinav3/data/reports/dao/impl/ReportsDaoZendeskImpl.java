/*
 * Sends a help-desk ticket over HTTP with OkHttp on a background thread and reports the outcome on
 * the main thread. sendHelpDeskReportWithFile calls onPreExecute on the caller's thread and checks
 * the network. A new thread then runs send, which uploads each file in turn, collects each
 * upload's token, and posts a ticket whose comment lists those tokens. Every outcome reaches
 * onPostExecute through a main-looper Handler: null without a network, an empty string on any
 * failed request or exception, otherwise the ticket response body.
 */
package com.evmetia.medinav3.data.reports.dao.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.reports.dao.ReportsDao;
import com.evmetia.medinav3.data.reports.model.HelpDeskReport;
import com.evmetia.sdk.core.utils.SysHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Creates help-desk tickets: the images, when given, go first as uploads whose tokens the
 * ticket's comment carries. The help desk's base URL is the module's CONFIG_HELPDESK_BASE_URL.
 */
public class ReportsDaoZendeskImpl implements ReportsDao {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public void sendHelpDeskReport(Activity activity, HelpDeskReport report, WebTaskInterface callback) {
        // With an empty list the upload loop in send is skipped, and the comment carries no
        // uploads key.
        sendHelpDeskReportWithFile(activity, report, Collections.<String>emptyList(), callback);
    }

    @Override
    public void sendHelpDeskReportWithFile(Activity activity, final HelpDeskReport report, final List<String> filePaths, final WebTaskInterface callback) {
        // Runs synchronously on the calling thread, before the network check and before
        // onPostExecute, which is always posted later.
        callback.onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        if (!SysHelper.isNetworkAvailable(activity)) {
            // Posted rather than called directly, so even on this early path onPostExecute runs on
            // the main thread after onPreExecute has returned.
            main.post(() -> callback.onPostExecute(null));
            return;
        }
        // Read on the calling thread before the worker starts; the worker only captures the
        // resulting string.
        final String base = App.config().getString("CONFIG_HELPDESK_BASE_URL");
        new Thread(() -> {
            String result;
            try {
                result = send(base, report, filePaths);
            } catch (IOException | RuntimeException e) {
                result = "";
            }
            final String answer = result;
            main.post(() -> callback.onPostExecute(answer));
        }).start();
    }

    private static String send(String base, HelpDeskReport report, List<String> filePaths) throws IOException {
        // A new client is built for each send with 10-second connect and read timeouts, so a
        // stalled help desk ends in an exception and the empty result.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        JsonObject comment = new JsonObject();
        comment.addProperty("body", report.getBody());
        JsonArray uploads = new JsonArray();
        for (String filePath : filePaths) {
            File file = new File(filePath);
            // The file name goes in the filename query parameter, and the file's raw bytes are the
            // request body.
            Request upload = new Request.Builder().url(base + "/api/v2/uploads.json?filename=" + file.getName())
                    .post(RequestBody.create(MediaType.parse("application/binary"), file)).build();
            try (Response response = client.newCall(upload).execute()) {
                if (!response.isSuccessful()) {
                    // One failed upload abandons the whole report: no ticket is created and the
                    // caller gets the empty string.
                    return "";
                }
                // Takes upload.token from the JSON reply. A reply without that path throws, and
                // the worker turns the exception into the empty result.
                uploads.add(JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("upload").get("token"));
            }
        }
        // The uploads array is added only when at least one file was uploaded.
        if (uploads.size() > 0) {
            comment.add("uploads", uploads);
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("subject", report.getSubject());
        ticket.add("comment", comment);
        ticket.addProperty("type", report.getType());
        ticket.addProperty("priority", report.getPriority());
        ticket.addProperty("status", report.getStatus());
        // Without an email the ticket carries no requester object.
        if (report.getEmail() != null) {
            JsonObject requester = new JsonObject();
            requester.addProperty("email", report.getEmail());
            ticket.add("requester", requester);
        }
        JsonObject body = new JsonObject();
        body.add("ticket", ticket);
        // The request body has the form {"ticket": {...}} and is sent as UTF-8 JSON.
        Request create = new Request.Builder().url(base + "/api/v2/tickets.json").post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = client.newCall(create).execute()) {
            // A non-2xx reply yields the empty string; otherwise the raw response body is the
            // answer.
            return response.isSuccessful() ? response.body().string() : "";
        }
    }
}
