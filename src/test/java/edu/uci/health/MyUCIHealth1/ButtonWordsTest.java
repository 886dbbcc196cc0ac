/*
 * Renders button images with native graphics at xxhdpi and judges whether each shows a word by
 * counting light–dark changes across its middle row. The images come from the home screen,
 * WebPageActivity, an edit-route screen built for a two-stop route, the map drawer in debug mode
 * and the favourites search field. A second test samples the centre of the Add stop and Reverse
 * backgrounds to check their exact colours.
 */
package edu.uci.health.MyUCIHealth1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.map.EditRouteActivity;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.sdk.TestSdk;
import com.evmetia.sdk.data.dao.MapDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import edu.uci.health.MyUCIHealth1.Activities.WebPageActivity;

/** The buttons that show only an image carry their word on it; Add stop shows when it is disabled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class ButtonWordsTest {
    /**
     * The home activity, started behind the licence check before each test; it holds the hamburger
     * image.
     */
    private Activity home;

    @Before
    public void setUp() {
        TestSdk.reset();
        home = TestSdk.startBehindTheLicenceCheck();
    }

    /**
     * setBounds is needed because a drawable draws into its bounds, which start empty; without it
     * nothing would reach the bitmap.
     */
    private static Bitmap drawn(Drawable picture, int width, int height) {
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, width, height);
        picture.draw(new Canvas(shot));
        return shot;
    }

    /** Changes between light and dark along the middle row of the picture: a word makes many, a bare shape two at most. */
    private static int changes(Drawable picture) {
        // The picture is drawn at its intrinsic size. A drawable without one reports -1, and
        // createBitmap then throws.
        Bitmap shot = drawn(picture, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
        int changes = 0, last = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            int pixel = shot.getPixel(x, shot.getHeight() / 2);
            // Weighted luma with weights 0.299, 0.587 and 0.114, scaled to the range 0 to 1.
            double light = (0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel)) / 255;
            // Pixels under half alpha, and mid tones between 0.45 and 0.6, count as 0 and are
            // skipped, so anti-aliased edges add no changes. The remaining pixels are light (1) or
            // dark (-1).
            int kind = Color.alpha(pixel) < 128 ? 0 : light > 0.6 ? 1 : light < 0.45 ? -1 : 0;
            if (kind != 0 && kind != last) {
                // The first light or dark pixel only sets last. For example, transparent, dark,
                // light, dark gives 0, then 1, then 2 changes, while a dark icon alone on a clear
                // ground gives 0.
                changes += last == 0 ? 0 : 1;
                last = kind;
            }
        }
        return changes;
    }

    private static void assertShowsAWord(String name, Drawable picture) {
        int changes = changes(picture);
        // Six changes, three light–dark pairs, is the least that passes; the failure message shows
        // the name and the count.
        assertTrue(name + ": " + changes, changes >= 6);
    }

    private static void assertShowsAWord(Activity activity, int id) {
        // The id's resource entry name labels any failure.
        assertShowsAWord(activity.getResources().getResourceEntryName(id), ((ImageView) activity.findViewById(id)).getDrawable());
    }

    private static EditRouteActivity editRoute() {
        RouteBuilder builder = new RouteBuilder();
        // Both places are looked up in venue 3029, and the built route is passed to
        // EditRouteActivity as the "route" extra.
        builder.addStart(new MapDao(3029).getPlaceInVenueByMapId(1, "CAFE"));
        builder.addDestination(new MapDao(3029).getPlaceInVenueByMapId(1, "R101"));
        return Robolectric.buildActivity(EditRouteActivity.class, new Intent().putExtra("route", builder.build())).setup().get();
    }

    @Test
    public void eachImageOnlyButtonShowsItsWord() {
        assertShowsAWord(home, R.id.imagehamburger);
        Activity web = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra(WebPageActivity.EXTRA_START_URL, "https://www.health-portal.example/billing")).setup().get();
        assertShowsAWord(web, R.id.webPageButtonBack);
        assertShowsAWord(web, R.id.webPageButtonForward);

        Activity route = editRoute();
        assertShowsAWord(route, com.evmetia.medinav3.R.id.btnEditRouteAddStop);
        assertShowsAWord(route, com.evmetia.medinav3.R.id.btnEditRouteRemoveWayPoint);
        assertShowsAWord(route, com.evmetia.medinav3.R.id.btnEditRouteReverse);

        // the floating button tints its image: the word must stay
        App.config().put("CONFIG_DEBUG_MODE", true);
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // idleFor advances the looper clock by one second, so delayed posted work runs before the
        // buttons are read.
        drawer.triggerTargetAction(MainDrawerActivity.TARGET_MAP, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShowsAWord(drawer, com.evmetia.medinav3.R.id.dismiss_alert_banner_button);
        assertShowsAWord(drawer, com.evmetia.medinav3.R.id.dragBtnMapDebugOptions);

        Activity favourites = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        // Index 2 of getCompoundDrawablesRelative is the end drawable.
        assertShowsAWord("clear", ((EditText) favourites.findViewById(com.evmetia.medinav3.R.id.edit_search_favorites)).getCompoundDrawablesRelative()[2]);
    }

    @Test
    public void addStopLooksDisabledBesideTheEnabledReverse() {
        Activity route = editRoute();
        Drawable addStop = route.findViewById(com.evmetia.medinav3.R.id.btnEditRouteAddStop).getBackground();
        Drawable reverse = route.findViewById(com.evmetia.medinav3.R.id.btnEditRouteReverse).getBackground();
        // Each background is drawn at 4×4 and its centre pixel compared. parseColor of six hex
        // digits gives alpha FF, so the pixel must also be opaque.
        assertEquals(Color.parseColor("#5A6B7D"), drawn(addStop, 4, 4).getPixel(2, 2));
        assertEquals(Color.parseColor("#1B5E9B"), drawn(reverse, 4, 4).getPixel(2, 2));
    }
}
