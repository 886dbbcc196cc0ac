package epic.mychart.android.library.utilities;

import android.view.View;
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
}
