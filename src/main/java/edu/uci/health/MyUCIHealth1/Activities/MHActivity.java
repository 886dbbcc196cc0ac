/*
 * Supplies shared screen behaviour: brand-coloured backgrounds and outlined buttons, routing of
 * configured buttons to in-app screens or a web page screen, and start-up and deep-link handling
 * for the Evmetia/Medinav indoor map SDK. onCreate rewrites any incoming link into deepLink. It
 * then either starts SDK initialisation or, when the SDK is already ready, opens the link at once;
 * the init success callback opens the same stored link later. Analytics is created in onCreate, so
 * ButtonTapped relies on onCreate having run. Permission results are forwarded to EasyPermissions,
 * and every user touch resets the WPAPI idle timer.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.medinav3.Medinav;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.enums.Environment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import edu.uci.health.MyUCIHealth1.FontAwesome;
import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.MHConfiguration;

import epic.mychart.android.library.api.timer.WPAPIIdleTimer;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Abstract base for the app's activities; subclasses must call super.onCreate, which sets up
 * analytics and the SDK before any button routing or map opening happens.
 */
public abstract class MHActivity extends AppCompatActivity {
    /**
     * Log tag used by the SDK initialisation callbacks.
     */
    public static String TAG = "Evmetia";

    /**
     * Request codes of this screen's requests; a new request takes a number of its own.
     */
    private static final int RC_WAYFINDER = 50001;
    private static final int RC_LOCATION = 50002;


    /**
     * Assigned in onCreate and used by ButtonTapped, so it is null until onCreate has run.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Incoming link in the SDK's medinav form; the empty string means there is nothing to open. It
     * is read in onCreate and again later by the SDK init success callback.
     */
    String deepLink = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so EasyPermissions can dispatch the grant or denial to callbacks on
        // this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Builds a three-colour linear gradient running from top-left to bottom-right from the brand
     * colours and makes it the view's background, replacing any existing one. Color.parseColor
     * throws IllegalArgumentException on a malformed colour string.
     */
    protected void CreateGradient(View view) {

        int angle = MHApplication.brandConfiguration.gradientBackgroundAngle;

        int backgroundColor = Color.parseColor(MHApplication.brandConfiguration.backgroundColor);
        int leftBackgroundColor = Color.parseColor(MHApplication.brandConfiguration.gradientBackgroundColorBottom);
        int rightBackgroundColor = Color.parseColor(MHApplication.brandConfiguration.gradientBackgroundColorBottom);

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{backgroundColor, leftBackgroundColor, rightBackgroundColor});
        gd.setGradientCenter(0.0F,0.4f);

        view.setBackground(gd);

    }

    /**
     * Opens url full screen in WebPageActivity, passing the title and the brand's injectJS setting
     * along with it.
     */
    public void OpenPage(String url, String title) {
        Intent intent = new Intent(getApplicationContext(), WebPageActivity.class);
        intent.putExtra(WebPageActivity.EXTRA_START_URL, url);
        intent.putExtra(WebPageActivity.EXTRA_INJECTJS, MHApplication.brandConfiguration.injectJS);
        intent.putExtra(WebPageActivity.EXTRA_TITLE, title);
        startActivity(intent);
    }

    public void ButtonTapped(MHConfiguration.MHButton button) {

        final String customUrlScheme = MHApplication.brandConfiguration.customUrlScheme;
        final String prefix = customUrlScheme + "://";

        if (button.url.startsWith(prefix)) {
            String command = button.url.substring(prefix.length());

            Bundle bundle = new Bundle();
            bundle.putString("item_name", command);
            // Logged before the switch, so every internal command is counted, including ones with
            // no matching case.
            mFirebaseAnalytics.logEvent("select_item",bundle);

            switch (command) {
                case "medinav":
                    startMediNav("medinav://home/?venue_map_id=3029");
                    break;
                case "patientservices":
                    Intent i = new Intent(getApplicationContext(), ButtonActivity.class);
                    // Hands the button's nested links to the next screen, which shows them as its
                    // own buttons.
                    i.putExtra(ButtonActivity.EXTRA_BUTTONS, button.links);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                case "mychart":
                    Intent mychartIntent = new Intent(getApplicationContext(), MyChartLoginActivity.class);
                    mychartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mychartIntent);
                    break;
                case "feedback":
                    Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                    feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(feedbackIntent);
                    break;
            }
        } else {
            OpenPage(button.url,button.title);
        }
    }


    /**
     * Opens the map link only when the SDK reports ready. Otherwise the link is dropped and a
     * toast asks the user to retry; its wording depends on whether the map is still downloading.
     */
    protected void startMediNav(final String deeplink) {
        if (EvmetiaSdk.getInstance().isReady()) {
            Medinav.openLink(this, deeplink);
        }
        else {
            if(Medinav.isMapDownloading()) {Log.e("DEBUG", "Map still downloading");
                Toast.makeText(this, "Map is still downloading. Please try again", Toast.LENGTH_LONG).show();}
            else {Log.e("DEBUG", "Map not ready");
                Toast.makeText(this, "Map not ready.", Toast.LENGTH_LONG).show();}
        }
    }


    /**
     * Styles a frame into an outlined white icon button with a white label and attaches onclick.
     * Child 0 must be a Button and child 1 a TextView, or the casts throw ClassCastException.
     */
    protected void setupLongButton(FrameLayout layoutframe, String iconName, String titletext, View.OnClickListener onclick) {
        // Loads the Font Awesome solid font from assets on each call so the icon string renders as
        // a glyph.
        Typeface fontawesome = Typeface.createFromAsset(getAssets(),"Font Awesome 5 Free-Solid-900.otf");

        Button btn = (Button) layoutframe.getChildAt(0);
        TextView txt = (TextView) layoutframe.getChildAt(1);

        GradientDrawable buttonBG = new GradientDrawable();
        // Half the button's current height, by integer division, gives fully rounded ends: a 101
        // px high button gets radius 50. Before layout the height is 0, and the corners stay
        // square.
        buttonBG.setCornerRadius(btn.getHeight()/2);
        buttonBG.setColor(Color.TRANSPARENT);
        buttonBG.setStroke(3, Color.WHITE);

        btn.setBackground(buttonBG);

        // A null iconName leaves the button's existing text in place; otherwise the icon's glyph
        // string is looked up by name and shown after a leading space.
        if (iconName != null) {
            String htmlcode = FontAwesome.FontAwesomeIcons.get(iconName);
            btn.setText(" " + htmlcode);
        }

        btn.setTextColor(Color.WHITE);
        btn.setTypeface(fontawesome);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        btn.setOnClickListener(onclick);

        txt.setText(titletext);
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // deep link logic for SDK
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // On a normal launch there is no data, and deepLink stays empty. The replace rewrites only
        // the exact web map prefix and keeps its query string; any other URI is stored whole.
        if (uri != null) {
            // map the web map link onto the SDK's own deep link scheme
            deepLink = uri.toString().replace("https://www.health-portal.example/map/index.html?", "medinav://map/?");
        }


        // When the SDK still needs initialising, the deep link is opened from the init callback
        // instead. That is why deepLink must be set before this point.
        if (!EvmetiaSdk.getInstance().isReady()) {
            initializeSdk();
        } else {
            if (!deepLink.isEmpty()) {

                startMediNav(deepLink);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Let WPAPI reset its timers
        WPAPIIdleTimer.resetTimer();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RC_WAYFINDER results are acted on, and only RESULT_OK, which opens the map home
        // screen; every other result is ignored.
        if (requestCode == RC_WAYFINDER) {
            switch (resultCode) {
                case RESULT_OK:
                    startMediNav("medinav://home/?venue_map_id=3029");
                    break;
            }
        }

    }


    /**
     * Starts asynchronous SDK initialisation. On success it sets up Medinav, starts the map
     * download, registers the share handler and opens any pending deepLink. On failure it only
     * logs, so later startMediNav calls show the not-ready toast.
     */
    protected void initializeSdk() {

        // set environment prior to init
        EvmetiaSdk.getInstance().setEnvironment(Environment.PROD);

        EvmetiaSdk.getInstance().initAsync(getApplicationContext(), "YOUR_EVMETIA_API_KEY", new EvmetiaSdk.SdkInitCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "SDK initialized successfully.");
                        Medinav.init(MHActivity.this.getApplication());
                        Medinav.loadMap();

                        // handle SDK deep links
                        Medinav.setAppDeepLinkHandler(new Medinav.AppDeepLinkHandler(){
                            @Override
                            public void handleLink(final Activity context, final String description, final String link) {

                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(Uri.parse(link))
                                        .setDomainUriPrefix("https://www.health-portal.example")
                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder(MHApplication.getContext().getPackageName()).build())
                                        .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").build())
                                        .buildShortDynamicLink()
                                        .addOnFailureListener(context, new OnFailureListener() {
                                            // error checking if a short link cannot be created (do nothing)
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                            }
                                        })
                                        // launch the Android share intent
                                        .addOnCompleteListener(context, new OnCompleteListener<ShortDynamicLink>() {
                                            @Override
                                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                                // The chooser appears only when a short link came
                                                // back; on failure nothing is shown. The shared text
                                                // is the description, a blank line, then the short
                                                // link.
                                                if (task.isSuccessful() && task.getResult() != null) {
                                                    Uri shortLink = task.getResult().getShortLink();
                                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                    shareIntent.setType("text/plain");
                                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Meet me here");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, description + "\n\n" + shortLink.toString());
                                                    context.startActivity(Intent.createChooser(shareIntent, "Share using..."));
                                                }
                                            }
                                        });
                            }
                        });

                        // Opened here because onCreate skipped it while the SDK was not yet ready.
                        if (!deepLink.isEmpty()) {

                            startMediNav(deepLink);
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {
                        Log.e(TAG, "SDK initialization failed with error code: " + errorCode);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.e(TAG, "Exception while initializing SDK: " + throwable.getMessage());
                    }
                }
        );
    }


}
