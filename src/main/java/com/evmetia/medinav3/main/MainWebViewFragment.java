/*
 * Shows either a remote page or inline HTML in a WebView, with an optional continue button used
 * for emergency alerts. onCreateView reads the arguments into fields. onShow and onResume both
 * blank the WebView and, after 500 ms, call loadWebPage, which installs the clients and chooses
 * between the URL and the HTML. In alert mode, links leave the app. The continue button logs an
 * analytics event, then either records the selected venue with AlertMessageManager and dismisses
 * the host dialog, or finishes the activity. onDetach dismisses that dialog and notifies the
 * cancel listener.
 */
package com.evmetia.medinav3.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.launch.AlertMessageManager;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.WebViewDialogFragment;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.utils.SysHelper;

public class MainWebViewFragment extends BaseAppFragment implements View.OnClickListener {
    private static final String TAG = "MainWebViewFragment";
    private View containerView;
    private String url;
    private String htmlData;
    /**
     * Boxed flag, false by default; initialize overwrites it only when an arguments bundle exists.
     */
    private Boolean enableContinueButton = false;
    /**
     * True when the fragment is hosted by the splash dialog; onClick uses it to choose between
     * dismissing the dialog and finishing the activity.
     */
    private boolean fromDialog;

    public MainWebViewFragment() {
        // Keeps this instance across configuration changes, so the fields set in initialize
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        containerView = inflater.inflate(R.layout.fragment_main_webview, container, false);
        // containerView must be assigned before this call because initialize looks up the button
        // inside it.
        initialize(getArguments());
        return containerView;
    }

    private void initialize(Bundle arguments) {
        if (arguments != null) {
            url = arguments.getString("url");
            htmlData = arguments.getString("htmlData");
            // A missing key gives false, which hides the button and makes onClick do nothing.
            enableContinueButton = arguments.getBoolean("enableContinueButton", false);
            fromDialog = arguments.getBoolean("fromDialog", false);
        }

        TextView txtContinue = containerView.findViewById(R.id.txtWebButton);
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        txtContinue.setVisibility(enableContinueButton ? View.VISIBLE : View.GONE);
        txtContinue.setOnClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Showing the fragment and resuming it both start a fresh load.
        reloadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadPage();
    }


    private void reloadPage() {
        ((WebView)getView().findViewById(R.id.webPage)).loadUrl("about:blank");

        // With neither a URL nor HTML, the page stays blank.
        if (getView() == null || (url == null && htmlData == null)) {
            return;
        }

        // Load the content after a short delay
        Handler handler = new Handler(Looper.myLooper());
        // The runnable can fire after the view is gone, which is why loadWebPage checks getView
        // again before using it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWebPage(url, htmlData);
            }
        }, 500);
    }

    private void loadWebPage(String url, String htmlData) {
        if (getView() == null) {
            return;
        }

        WebView webView = getView().findViewById(R.id.webPage);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted URL = " + url);

                if (getView() != null) {
                    // Shown at each page start and hidden in onPageFinished; INVISIBLE there keeps
                    // the bar's space.
                    getView().findViewById(R.id.progressWebPageLoad).setVisibility(View.VISIBLE);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In alert mode, links open outside the WebView, or tell the user when no app
                // opens them. URLs containing "cxt-mobile-alerts" stay in place, and returning
                // false lets the WebView load them itself.
                if (enableContinueButton && !url.contains("cxt-mobile-alerts")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(App.get(), "Unable to open link.", Toast.LENGTH_SHORT).show();
                    }
                    // True stops the WebView from loading the link itself, even when no app could
                    // open it.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished URL = " + url);

                if (getView() != null) {
                    getView().findViewById(R.id.progressWebPageLoad).setVisibility(View.INVISIBLE);
                    super.onPageFinished(view, url);
                }
            }
        });
        // This client replaces the one set above and shows JavaScript alert() as a native dialog.
        // Returning true tells the WebView the alert is handled here. OK confirms it, and
        // dismissing the dialog otherwise cancels it, so the page goes on either way.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(null)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        });

        // DOM storage gives the page's scripts access to localStorage and sessionStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A URL wins only when it is set and the network is up. For example, a URL with no network
        // falls back to htmlData, and if htmlData is also empty the view stays on about:blank.
        if (TextUtils.isEmpty(url) || !SysHelper.isNetworkAvailable(App.get())) {
            if (!TextUtils.isEmpty(htmlData)) {
                // With a null base URL the HTML string is loaded as UTF-8 text.
                webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the alert-mode flag was set from the arguments.
        if (enableContinueButton) {
            AnalyticsKit.logEvent(AnalyticsEventType.EmergencyAlertContinue);
            // If from the splash dialog fragment we set the alert as viewed and dismiss
            if (fromDialog) {
                // Passes the selected venue's ID to AlertMessageManager before the dialog closes,
                // so the alert counts as viewed.
                AlertMessageManager.getInstance().addCampus(App.helper().getSelectedVenue().getID());
                dismissAlertDialog();
            } else {
                // Otherwise close the activity
                getActivity().finish();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismissing here also closes the host dialog when the fragment is detached by other
        // means, and the listener then tells the owner the page went away.
        dismissAlertDialog();
        if (cancelledWebViewListener != null) {
            cancelledWebViewListener.onCancelled();
        }
    }

    public interface CancelledWebViewListener {
        void onCancelled();
    }

    /**
     * Null until setCancelledWebViewListener is called; onDetach checks for that.
     */
    private CancelledWebViewListener cancelledWebViewListener;

    public void setCancelledWebViewListener(CancelledWebViewListener cancelledWebViewListener) {
        this.cancelledWebViewListener = cancelledWebViewListener;
    }

    /**
     * Looks up the dialog by its tag and does nothing if it is absent.
     * Needs an attached activity.
     */
    private void dismissAlertDialog() {
        WebViewDialogFragment dialogFragment = (WebViewDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
}
