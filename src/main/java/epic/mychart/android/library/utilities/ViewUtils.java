package epic.mychart.android.library.utilities;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Tells the user that loading more failed.
     */
    public static void showLoadingFailed(View view) {
        Toast.makeText(view.getContext(), R.string.wp_loading_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives a section title its header style.
     */
    public static void applyTextStyle(TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }
}
