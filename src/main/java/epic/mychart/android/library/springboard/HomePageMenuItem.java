/*
 * Describes one home-menu entry: a stable id used in audit events, a string resource for its
 * title, the activity class to start and a Bundle of extras added to that intent. The second
 * constructor adds a single int extra, such as the folder a messages screen opens on.
 */
package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.StringRes;

/**
 * One feature on the home page menu: its id, its title and the screen it opens.
 */
public class HomePageMenuItem {
    private final String id;
    @StringRes
    private final int title;
    private final Class<? extends Activity> screen;
    /**
     * Owned by the item for its whole life; getExtras returns this same instance rather than a
     * copy.
     */
    private final Bundle extras = new Bundle();

    public HomePageMenuItem(String id, @StringRes int title, Class<? extends Activity> screen) {
        this.id = id;
        this.title = title;
        this.screen = screen;
    }

    public HomePageMenuItem(String id, @StringRes int title, Class<? extends Activity> screen, String extra, int value) {
        this(id, title, screen);
        // An item made with the three-argument constructor keeps an empty Bundle, so putExtras
        // adds nothing to its intent.
        extras.putInt(extra, value);
    }

    public String getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public Class<? extends Activity> getScreen() {
        return screen;
    }

    public Bundle getExtras() {
        return extras;
    }
}
