package epic.mychart.android.library.springboard;

import android.app.Activity;

import androidx.annotation.StringRes;

/**
 * One feature on the home page menu: its id, its title and the screen it opens.
 */
public class HomePageMenuItem {
    private final String id;
    @StringRes
    private final int title;
    private final Class<? extends Activity> screen;

    public HomePageMenuItem(String id, @StringRes int title, Class<? extends Activity> screen) {
        this.id = id;
        this.title = title;
        this.screen = screen;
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
}
