/*
 * Small view helpers: a toast saying loading failed, which also ends a growable list's loading
 * state, and bold styling for section titles.
 */
package epic.mychart.android.library.utilities;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.GrowableRecyclerView;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Tells the user that loading more failed.
     */
    public static void showLoadingFailed(View view) {
        Toast.makeText(view.getContext(), R.string.wp_loading_failed, Toast.LENGTH_SHORT).show();
        if (view instanceof GrowableRecyclerView) {
            // a later scroll may ask again
            ((GrowableRecyclerView) view).loadingFinished();
        }
    }

    /**
     * Gives a section title its header style.
     */
    public static void applyTextStyle(TextView textView) {
        // Keeps the view's current typeface family and only adds bold.
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }
}
