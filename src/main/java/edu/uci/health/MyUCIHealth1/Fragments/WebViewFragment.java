/*
 * Hosts a WebView that loads a page and then decides, for each later navigation, whether to keep
 * it in place, pass it to the host activity, offer to open it outside, or block it. The host
 * activity must implement both listener interfaces. loadUrl must come after onCreateView, because
 * it installs a new WebViewClient on the view created there. That client reads the fragment's
 * flags, wasLoaded and the brand configuration from MHApplication, and routes URLs through
 * ShouldOverrideUrlLoading and domainType. Page start and finish toggle a spinner and can run
 * injected scripts.
 */
package edu.uci.health.MyUCIHealth1.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewFragment extends Fragment {
    public WebView webView;
    /**
     * Stays false until the first page finishes. Until then every navigation is let through
     * without classification, so redirects of the initial load are never intercepted.
     */
    public boolean wasLoaded = false;
    private OnFragmentInteractionListener mListener;
    private WebViewListener webViewListener;
    private ProgressBar progressBar;
    private RequestType requestType = RequestType.UNKNOWN;

    private enum RequestType {
        UNKNOWN,
        NEW,
        BACK,
        FORWARD
    }

    /**
     * Result of domainType: INTERN is a safe-domain URL without '#'; INTERN_ANCHOR matches only
     * once '#' is allowed; EXTERN is any other web URL; EXTERN_NATIVE covers phone, mail,
     * data-detector and custom-scheme links.
     */
    private enum DomainType {
        INTERN,
        INTERN_ANCHOR,
        EXTERN,
        EXTERN_NATIVE
    }


    /**
     * When false, safe-domain links are handed to the host as new windows instead of loading here,
     * and no spinner appears on page start.
     */
    private boolean LoadSubsequentUrls = true;
    /**
     * Also gates showSpinner, so the page is hidden during loading only when scripts are injected.
     */
    private boolean injectJavaScript = false;

    public WebViewFragment() {

    }


    /**
     * Fails immediately with a RuntimeException or a ClassCastException if the host context lacks
     * either listener interface.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        try {
            webViewListener = (WebViewListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WebViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to its activity; onPageFinished checks
        // for null before calling back.
        mListener = null;
        webViewListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.progressBar);
        // A transparent background lets the layout show through before content draws. JavaScript
        // must be enabled for the scripts run by injectJS.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    /**
     * Each call replaces the WebViewClient, so the flags passed here govern every later navigation
     * until the next call.
     */
    public void loadUrl(String url, boolean loadSubsequentUrls, boolean injectJavaScript) {
        LoadSubsequentUrls = loadSubsequentUrls;
        this.injectJavaScript = injectJavaScript;

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (injectJavaScript) {
                    injectJS();
                }
                requestType = RequestType.NEW;

                if (!wasLoaded) {
                    wasLoaded = true;
                }

                if (webViewListener != null) {
                    webViewListener.onPageFinished(view);
                }
                webView.setVisibility(View.VISIBLE);
                hideSpinner();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Restores the view and hides the spinner, so a failed load is not left hidden
                // behind the progress bar.
                super.onReceivedError(view, request, error);
                webView.setVisibility(View.VISIBLE);
                hideSpinner();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (LoadSubsequentUrls) {
                    showSpinner();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bStatus = super.shouldOverrideUrlLoading(view, url);
                // From N onward WebView calls the WebResourceRequest overload below, so this one
                // only delegates on M and earlier; later, that overload's super call reaches it
                // here and gets the default answer.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    return bStatus;
                }
                return ShouldOverrideUrlLoading(url, bStatus);
            }


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                // The URL string goes through the same routing used on older platforms. bStatus is
                // the default answer, kept unless a branch changes it.
                boolean bStatus = super.shouldOverrideUrlLoading(view, request);
                final String url = request.getUrl().toString();
                return ShouldOverrideUrlLoading(url, bStatus);
            }
        });
        webView.loadUrl(url);
    }

    private boolean ShouldOverrideUrlLoading(String url, boolean bStatus) {

        if (!wasLoaded) {
            return false;
        }

        // A match anywhere in the URL blocks the load outright, with no dialog.
        if (url.contains("about:blank") || url.contains("syndication.twitter.com")) {
            return true;
        }
        DomainType dType = domainType(url);
        switch (dType) {
            case INTERN:
                if (!LoadSubsequentUrls) {
                    webViewListener.onOpenLinkNewWindow(url, "");
                    bStatus = true;
                } else {
                    bStatus = false;
                }
                break;
            // Anchored links keep the default answer from super.
            case INTERN_ANCHOR:
                break;
            // Always blocked here; only the Yes button launches an ACTION_VIEW intent for the URL
            // in another app.
            case EXTERN:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("External Page")
                        .setMessage("This is an external page. Would you like to open it outside the app?")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                getContext().startActivity(browserIntent);
                            }
                        });
                builder.create().show();
                bStatus = true;
                break;
            case EXTERN_NATIVE:
                // Only tel: and the custom scheme followed by a colon are handled. mailto: and
                // data-detector links return the default answer unchanged.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith(MHApplication.brandConfiguration.customUrlScheme + ":")) {
                    webViewListener.onOpenLinkCustomScheme(url);
                } else {
                    return bStatus;
                }
                bStatus = true;
                break;
        }

        return bStatus;
    }

    /**
     * Native schemes are checked first. Otherwise each safe domain is tried in list order, the
     * first match wins, and the result is EXTERN if nothing matches or the list is empty.
     */
    private DomainType domainType(String url) {

        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("x-apple-data-detectors:") || url.startsWith(MHApplication.brandConfiguration.customUrlScheme)) {
            return DomainType.EXTERN_NATIVE;
        }

        DomainType dType = DomainType.EXTERN;

        for (String safeDomain : MHApplication.brandConfiguration.safeDomains) {
            Pattern pIntern = Pattern.compile("^(https?:\\/\\/)?(([\\da-z\\.-]*)\\.)?(" + safeDomain.replace(".", "\\.") + ")(\\/[\\w \\.\\-\\?\\=\\&\\%]*)*\\/?$", Pattern.CASE_INSENSITIVE);
            Matcher mIntern = pIntern.matcher(url);
            if (mIntern.find()) {
                dType = DomainType.INTERN;
                break;
            }
            Pattern pInternAnchor = Pattern.compile("^(https?:\\/\\/)?(([\\da-z\\.-]*)\\.)?(" + safeDomain.replace(".", "\\.") + ")(\\/[\\w \\.\\-\\?\\=\\#\\&\\%]*)*\\/?$", Pattern.CASE_INSENSITIVE);
            Matcher mInternAnchor = pInternAnchor.matcher(url);
            if (mInternAnchor.find()) {
                dType = DomainType.INTERN_ANCHOR;
                break;
            }
        }
        return dType;
    }

    /**
     * Runs after every finished page when injection is on. Every script except the observer setup
     * calls $, so those scripts depend on the page defining it.
     */
    private void injectJS() {
        if (MHApplication.brandConfiguration.killSumome) {
            // When the brand flag is set, watches the body for added children and removes any
            // whose outer HTML contains the given text.
            webView.evaluateJavascript("MutationObserver = window.MutationObserver || window.WebKitMutationObserver;", null);
            webView.evaluateJavascript("var observer = new MutationObserver(function(mutations, observer) { if (mutations.length > 0) { for (var n in mutations[0].addedNodes) { var nd = mutations[0].addedNodes[n]; if (nd.outerHTML != null) { if (nd.outerHTML.includes('sumome')) { nd.remove(); }}}}});", null);
            webView.evaluateJavascript("observer.observe(document.body, { childList: true });", null);
        }
        webView.evaluateJavascript("$('a[target=\"_blank\"]').removeAttr('target');", null);
        for (String elementsToHide : MHApplication.brandConfiguration.elementsToHide) {
            webView.evaluateJavascript("$('" + elementsToHide + "').remove();", null);
        }
        for (String oldUrl : MHApplication.brandConfiguration.myChartUrlsToReplace) {
            // Rewrites links starting with each listed prefix to the custom scheme, so tapping one
            // reaches the EXTERN_NATIVE branch and onOpenLinkCustomScheme.
            webView.evaluateJavascript("$('a[href^=\"" + oldUrl + "\"]').attr('href','" + MHApplication.brandConfiguration.customUrlScheme + "://mychart');", null);
        }
    }


    /**
     * Hides the page only for injected loads; it reappears in onPageFinished or onReceivedError.
     */
    private void showSpinner() {
        if (progressBar != null && injectJavaScript) {
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideSpinner() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Implemented by the host activity. onOpenLinkNewWindow always receives an empty target from
     * this fragment.
     */
    public interface WebViewListener {
        void onPageFinished(WebView view);
        void onOpenLinkNewWindow(String url, String target);
        void onOpenLinkCustomScheme(String url);
    }
}
