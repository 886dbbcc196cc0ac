/*
 * Collects a feedback comment and an email field and posts them to a form endpoint named in the
 * brand configuration. As the user types, both fields lose every '&' and '=' character. The Send
 * button is set up just before the first draw. A tap checks that the form URL and API key are
 * configured and that the comment has at least 10 characters, then starts PostComment with the
 * comment and the email in that order. The task sends a form-encoded POST with a Basic
 * Authorization header on a background thread, and its result picks the alert shown; only the
 * success alert closes the activity.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.bind.DatatypeConverter;

public class FeedbackActivity extends MHActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ConstraintLayout feedback_layout = findViewById(R.id.feedback_layout);

        // Create background
        CreateGradient(feedback_layout.getRootView());

        // Clearing this layout's own background leaves the root view's background, set just above,
        // visible behind it.
        feedback_layout.setBackgroundColor(Color.TRANSPARENT);

        final EditText etComment = findViewById(R.id.comment_text);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                // cleanText may call setText, which runs this watcher again; on that second pass
                // nothing is left to strip, so no further rewrite happens.
                cleanText(etComment, str);
            }
        });

        final EditText etEmail = findViewById(R.id.comment_email);
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                cleanText(etEmail, str);
            }
        });

        final FrameLayout buttonLayout = findViewById(R.id.comment_button);

        // Child index 1 of the button frame is taken to be its label; it is centred with no start
        // margin because the Send button is set up with no icon (null code below).
        TextView text = (TextView)buttonLayout.getChildAt(1);
        text.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
        params.setMarginStart(0);
        text.setLayoutParams(params);

        ViewTreeObserver vto = buttonLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the Send button setup run only once.
                buttonLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                setupLongButton(buttonLayout, null, "Send", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a form URL or an API key no request can be built, so the alert
                        // closes the whole activity (finishOnClose true).
                        if (MHApplication.brandConfiguration.wufuFormUrl == null || MHApplication.brandConfiguration.wufuFormUrl.isEmpty()) {
                            showAlert("Error", "Unable to leave feedback.", true);
                            return;
                        }
                        if (MHApplication.brandConfiguration.wufuAPIKey == null || MHApplication.brandConfiguration.wufuAPIKey.isEmpty()) {
                            showAlert("Error", "Unable to leave feedback.", true);
                            return;
                        }

                        String minimumText = "Please write a minimum of 10 characters.";

                        // Too-short comments, e.g. 9 characters, get an alert that leaves the
                        // screen open so the user can keep typing.
                        if (etComment.getText().length() < 10) {
                            showAlert("Error", minimumText, false);
                            return;
                        }
                        // The version is joined straight onto the comment text: with version "1.0"
                        // and comment "Great", the value sent is "Android/1.0Great".
                        String comment = "Android/" + MHApplication.version + etComment.getText().toString();
                        // Argument order matters: doInBackground reads the comment from strings[0]
                        // and the email from strings[1].
                        new PostComment(FeedbackActivity.this).execute(comment, etEmail.getText().toString());
                    }
                });


                return true;
            }
        });
    }

    /**
     * Strips '&' and '=' from the field. For "a=b&c" the output is "abc", the field is replaced
     * and the cursor goes to position 3. An empty string returns at once.
     */
    private void cleanText(EditText editText, String str) {
        if (str.length() == 0)
            return;
        StringBuilder noSpecial = new StringBuilder();
        char[] chars = str.toCharArray();
        for (char ch : chars) {
            if (ch == '&' || ch == '=')
                continue;
            noSpecial.append(ch);
        }
        String output = noSpecial.toString();
        // Writing back only when something was removed keeps normal typing from resetting the text
        // and cursor, and stops the watcher from calling back endlessly.
        if (output.compareTo(str) != 0) {
            editText.setText(noSpecial.toString());
            editText.setSelection(output.length());
        }
    }

    /**
     * Shows a modal alert with a single OK button; when finishOnClose is true, the activity is
     * finished once the alert is dismissed.
     */
    private void showAlert(final String title, final String message, final Boolean finishOnClose) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        final AlertDialog alert = alertDialog.create();
        // Using the dismiss listener rather than the OK handler makes finish run however the
        // dialog closes.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (finishOnClose)
                    finish();
            }
        });
        alert.show();
    }

    /**
     * Posts the feedback on a background thread and returns true only for a 200 or 201 response;
     * the activity reference lets onPostExecute show the result alert.
     */
    private class PostComment extends AsyncTask<String, Void, Boolean> {
        FeedbackActivity activityForAlert;

        public PostComment(FeedbackActivity activityForAlert) {
            this.activityForAlert = activityForAlert;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            URL url;
            HttpsURLConnection urlConnection = null;
            try {

                url = new URL(MHApplication.brandConfiguration.wufuFormUrl);
                urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches (false);

                // The header value is the Base64 of the API key's UTF-8 bytes, used as the whole
                // Basic credential.
                String authStringEnc = DatatypeConverter.printBase64Binary(MHApplication.brandConfiguration.wufuAPIKey.getBytes(StandardCharsets.UTF_8));
                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);

                String formDataFieldName = "Field110";

                String email = "Field108";

                // Values are URL-encoded, so any '&' or '=' inside them cannot split or add
                // fields; the field names are fixed.
                String[] params = {formDataFieldName + "=" + URLEncoder.encode(strings[0], "UTF-8"), email + "=" + URLEncoder.encode(strings[1], "UTF-8")};
                StringBuilder queryStringBuilder = new StringBuilder();
                for (String param : params) {
                    queryStringBuilder.append(param).append("&");
                }

                // Delete last Ampersand "&"
                queryStringBuilder.deleteCharAt(queryStringBuilder.length() - 1);

                String query = queryStringBuilder.toString();

                byte[] postData = query.getBytes(StandardCharsets.UTF_8);
                // The fixed length is the UTF-8 byte count of the body, not its character count,
                // matching the bytes written below.
                urlConnection.setFixedLengthStreamingMode(postData.length);
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                urlConnection.connect();
                OutputStream out = urlConnection.getOutputStream();
                out.write(postData);
                out.flush();
                out.close();

                int statusCode = urlConnection.getResponseCode();

                // Only 200 and 201 count as success. Any other status, and any exception caught
                // below, leads to false.
                if (statusCode >= 200 && statusCode <= 201) {
                    // Success
                    return true;
                } else {
                    // Failed
                    return false;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed on every path, including after a return inside the try.
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // A failure alert leaves the form open for another try; the success alert finishes the
            // activity when closed.
            if (success == false) {
                activityForAlert.showAlert("Error", "Comment submission failed. Please try again.", false);
            } else {
                activityForAlert.showAlert("Success", "Thank you for your feedback!", true);
            }
        }
    }
}
