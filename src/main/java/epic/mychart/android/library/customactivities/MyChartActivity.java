/*
 * Base activity that restarts the idle timer on every user interaction and hands permission
 * results first to PermissionUtil, then to each fragment the support fragment manager holds.
 */
package epic.mychart.android.library.customactivities;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.api.timer.WPAPIIdleTimer;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Base of the portal library's screens: user interaction keeps the session alive, and permission
 * results reach the screen's fragments.
 */
public class MyChartActivity extends AppCompatActivity {

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Called for each touch, key or trackball event dispatched to the activity.
        WPAPIIdleTimer.resetTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Only the top-level fragments of this activity's manager are told; their child fragments
        // are not reached from here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
