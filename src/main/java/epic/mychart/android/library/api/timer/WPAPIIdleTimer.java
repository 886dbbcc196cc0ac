/*
 * Schedules one session-ending callback on the main thread and pushes it back on each reset.
 */
package epic.mychart.android.library.api.timer;

import android.os.Handler;
import android.os.Looper;

import epic.mychart.android.library.general.MyChartApplicationComponent;

/**
 * The signed-in session's idle timeout: a session left without user interaction for
 * IDLE_TIMEOUT_MS ends.
 */
public class WPAPIIdleTimer {
    /**
     * 15 × 60 × 1000 = 900000 ms, fifteen minutes.
     */
    public static final long IDLE_TIMEOUT_MS = 15 * 60 * 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable timeout = () -> {
        MyChartApplicationComponent component = MyChartApplicationComponent.get();
        if (component != null) {
            component.endSession();
        }
    };

    /**
     * Restarts the timeout while a session is signed in.
     */
    public static void resetTimer() {
        // Removing first keeps at most one timeout pending. With no session signed in, the timer
        // simply stays cancelled.
        handler.removeCallbacks(timeout);
        MyChartApplicationComponent component = MyChartApplicationComponent.get();
        if (component != null && component.getCurrentUserContext() != null) {
            handler.postDelayed(timeout, IDLE_TIMEOUT_MS);
        }
    }
}
