/*
 * Shows one web page in a WebViewFragment, taking the start URL, the screen title and a flag for
 * injecting JavaScript from the launching intent's extras. On the first start the fragment is told
 * to load the URL and the back and forward buttons are bound. After each page finishes loading,
 * the buttons are enabled according to the web view's history. Links with custom schemes are
 * passed to other apps instead of loading in the view.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import edu.uci.health.MyUCIHealth1.Fragments.WebViewFragment;
import edu.uci.health.MyUCIHealth1.R;

public class WebPageActivity extends AppCompatActivity implements WebViewFragment.OnFragmentInteractionListener, WebViewFragment.WebViewListener {

    private WebViewFragment webViewFragment;

    /**
     * Keys for the launching intent's extras: the title is read in onCreate, and the URL and
     * JavaScript flag (default false) are read in onStart.
     */
    public static String EXTRA_START_URL = "START_URL";
    public static String EXTRA_TITLE = "TITLE";
    public static String EXTRA_INJECTJS = "INJECTJS";

    private ImageButton backButton;
    private ImageButton forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
    }

    @Override
    protected void onStart() {
        super.onStart();

        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        // onStart runs every time the activity becomes visible again, so this guard keeps a
        // returning user from reloading the start page and losing the web view's history.
        if (!webViewFragment.wasLoaded) {
            webViewFragment.loadUrl(getIntent().getStringExtra(EXTRA_START_URL), true, getIntent().getBooleanExtra(EXTRA_INJECTJS, false));

            backButton = findViewById(R.id.webPageButtonBack);
            forwardButton = findViewById(R.id.webPageButtonForward);
            // There is no history before the first page loads, so both buttons start disabled
            // until onPageFinished sets them.
            backButton.setEnabled(false);
            forwardButton.setEnabled(false);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webViewFragment.webView.goBack();
                }
            });

            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webViewFragment.webView.goForward();
                }
            });
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onOpenLinkNewWindow(String url, String targetName) {

    }

    /**
     * URLs with custom schemes go to whichever installed app handles them, and the user is told
     * when none does.
     */
    @Override
    public void onOpenLinkCustomScheme(String url) {
        // try to launch the URL in an external application
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to open link.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageFinished(WebView view) {
        // Enables each arrow only when the web view has a page to go to in that direction, e.g.
        // back turns on once a second page has loaded.
        backButton.setEnabled(webViewFragment.webView.canGoBack());
        forwardButton.setEnabled(webViewFragment.webView.canGoForward());
    }
}
