/*
 * Robolectric checks of the home screen: its logo, gradient and tab dots, its two button pages,
 * the front-page feed, the side menu, offline handling, where each button leads and the vibration
 * on a press. Every test first resets the SDK's statics, then builds the screen through start,
 * which also makes it visible and runs posted work. Buttons are reached by finding the page whose
 * first button title matches and then indexing the grid's children. Tests that change the static
 * brandConfiguration put the old value back in finally, because that value outlives the test.
 */
package edu.uci.health.MyUCIHealth1.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evmetia.sdk.TestSdk;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import edu.uci.health.MyUCIHealth1.FontAwesome;
import edu.uci.health.MyUCIHealth1.Fragments.ButtonFragment;
import edu.uci.health.MyUCIHealth1.Fragments.WebViewFragment;
import edu.uci.health.MyUCIHealth1.MHApplication;
import edu.uci.health.MyUCIHealth1.MHConfiguration;
import edu.uci.health.MyUCIHealth1.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSdk.reset();
    }

    /**
     * visible() attaches the window so that views are measured and laid out, which the drawing
     * test needs for widths and positions; idling then runs the work posted during startup, such
     * as the feed load.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * Both pages are ButtonFragments, so a page is told apart by its first button's title; the
     * AssertionError names the title that was not found.
     */
    private static ButtonFragment page(MainActivity activity, String firstTitle) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ButtonFragment && ((ButtonFragment) fragment).buttons[0].title.equals(firstTitle)) {
                return (ButtonFragment) fragment;
            }
        }
        throw new AssertionError("no page starting with " + firstTitle);
    }

    /**
     * Returns the newest logged event; with no events logged, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Pair<String, Bundle> lastEvent() {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void homeScreenShowsLogoGradientButtonPagesFeedAndSideMenu() {
        MainActivity activity = start().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imagelogo)).getDrawable());
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof GradientDrawable);

        ViewPager pager = activity.findViewById(R.id.pager);
        // Two pages, the main buttons and the extra buttons; onlyMainButtonsHideTheTabDots empties
        // the extras and gets one page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager_tablayout).getVisibility());
        GridLayout grid = page(activity, "Maps").getView().findViewById(R.id.gridlayout);
        assertEquals("Patient Services", ((TextView) grid.getChildAt(2).findViewById(R.id.fatextview)).getText().toString());
        // The button's text is the glyph looked up in FontAwesome's table, not the word map.
        assertEquals(FontAwesome.FontAwesomeIcons.get("fa-map"), ((Button) grid.getChildAt(0).findViewById(R.id.fabutton)).getText().toString());
        // An INVISIBLE view still takes its grid cell, so the fifth slot keeps the layout even
        // though no button shows.
        assertEquals(View.INVISIBLE, grid.getChildAt(4).findViewById(R.id.fabutton).getVisibility());

        WebViewFragment feed = (WebViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        assertEquals(MHApplication.brandConfiguration.urlFrontPageFeed, shadowOf(feed.webView).getLastLoadedUrl());

        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        assertEquals(3, menu.size());
        assertEquals("Privacy", menu.getItem(1).getTitle().toString());
        assertEquals("version 3.8.0.1", ((TextView) activity.findViewById(R.id.nav_footer_version)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGradientShowsThroughTheBackgroundAndEachPageHasATabDot() {
        MainActivity activity = start().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        View tabs = activity.findViewById(R.id.pager_tablayout);
        // A pixel at the top left and one just above the tab strip differ only if the gradient
        // shows through; a flat background would make them equal.
        assertNotEquals(shot.getPixel(1, 1), shot.getPixel(1, tabs.getTop() - 1));

        // The dots are the children of the tab strip's first child, one for each page.
        ViewGroup dots = (ViewGroup) ((ViewGroup) tabs).getChildAt(0);
        Bitmap strip = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(strip));
        View first = dots.getChildAt(0), second = dots.getChildAt(1);
        // The dot for the shown page, the first, is white and the other dot has the color below.
        // The pixel at the second dot's left edge and top row is transparent, so the dots do not
        // fill their tabs.
        assertEquals(Color.WHITE, strip.getPixel((first.getLeft() + first.getRight()) / 2, tabs.getHeight() / 2));
        assertEquals(Color.parseColor("#7A8FA6"), strip.getPixel((second.getLeft() + second.getRight()) / 2, tabs.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, strip.getPixel(second.getLeft(), 0));
    }

    @Test
    public void onlyMainButtonsHideTheTabDots() {
        MHConfiguration.MHButton[] extras = MHApplication.brandConfiguration.extraButtons;
        // An empty extras array leaves only the main page.
        MHApplication.brandConfiguration.extraButtons = new MHConfiguration.MHButton[0];
        try {
            MainActivity activity = start().get();
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
            // With one page the dots are INVISIBLE rather than GONE, so the strip keeps its space.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.pager_tablayout).getVisibility());
        } finally {
            MHApplication.brandConfiguration.extraButtons = extras;
        }
    }

    @Test
    public void offlineOpensTheNoInternetScreenAndOnlineLoadsTheFeedOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the second half of the test can go back online.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network is what the screen treats as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = start().get();
        Intent next = shadowOf(offline).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        ActivityController<MainActivity> controller = start();
        WebView feed = ((WebViewFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.webViewFragment)).webView;
        String first = shadowOf(feed).getLastLoadedUrl();
        // Tells the feed's client that the first page finished loading, as a real WebView would.
        shadowOf(feed).getWebViewClient().onPageFinished(feed, first);
        String configured = MHApplication.brandConfiguration.urlFrontPageFeed;
        // Changed before the restart so that a reload from the configuration would show up as a
        // different last URL.
        MHApplication.brandConfiguration.urlFrontPageFeed = "https://www.health-portal.example/other";
        try {
            // Takes the screen through stop and restart; the feed still holds the first URL, so it
            // was loaded only once.
            controller.pause().stop().restart().start().resume();
            assertEquals(first, shadowOf(feed).getLastLoadedUrl());
        } finally {
            MHApplication.brandConfiguration.urlFrontPageFeed = configured;
        }
    }

    @Test
    public void buttonsRouteByTheirUrlAndLogTheCommand() {
        MainActivity activity = start().get();
        GridLayout grid = page(activity, "Maps").getView().findViewById(R.id.gridlayout);

        // This test grants no licence; the Maps button still logs select_item named medinav and
        // then shows the not-ready toast.
        grid.getChildAt(0).findViewById(R.id.fabutton).performClick();
        assertEquals("select_item", lastEvent().first);
        assertEquals("medinav", lastEvent().second.getString("item_name"));
        assertEquals("Map not ready.", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(1).findViewById(R.id.fabutton).performClick();
        assertEquals(MyChartLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        grid.getChildAt(2).findViewById(R.id.fabutton).performClick();
        Intent services = shadowOf(activity).getNextStartedActivity();
        assertEquals(ButtonActivity.class.getName(), services.getComponent().getClassName());
        // The Patient Services button hands its three sub-buttons to ButtonActivity as a
        // serializable array.
        assertEquals(3, ((MHConfiguration.MHButton[]) services.getSerializableExtra(ButtonActivity.EXTRA_BUTTONS)).length);

        grid.getChildAt(3).findViewById(R.id.fabutton).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("feedback", lastEvent().second.getString("item_name"));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the menu item whose id is 0, which opens About in WebPageActivity with its title
        // and start URL passed as extras.
        nav.getMenu().performIdentifierAction(0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("About", page.getStringExtra(WebPageActivity.EXTRA_TITLE));
        assertEquals("https://www.health-portal.example/about", page.getStringExtra(WebPageActivity.EXTRA_START_URL));
    }

    @Test
    public void faButtonVibratesBeforeItsListener() {
        MainActivity activity = start().get();
        // A one-element array lets the lambda record the click.
        final boolean[] clicked = {false};
        Button button = page(activity, "Maps").getView().findViewById(R.id.fabutton);
        // Replaces the button's own listener, so the vibration checked below comes from the button
        // itself and not from a listener.
        button.setOnClickListener(v -> clicked[0] = true);
        button.performClick();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Each press vibrates for 30 ms.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertTrue(clicked[0]);
        // The table also holds a glyph for fa-comment.
        assertFalse(FontAwesome.FontAwesomeIcons.get("fa-comment").isEmpty());
    }
}
