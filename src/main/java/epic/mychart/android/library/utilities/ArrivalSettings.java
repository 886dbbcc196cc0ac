/*
 * Keeps the appointment-arrival opt-in as a boolean in a private SharedPreferences file reached
 * through the application component's context, and reports whether the device's Bluetooth is on.
 */
package epic.mychart.android.library.utilities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import epic.mychart.android.library.general.MyChartApplicationComponent;

/**
 * Whether the patient turned on appointment arrival, and whether the device's Bluetooth is on.
 */
public class ArrivalSettings {
    private static final String PREFERENCES = "AppointmentArrival";
    private static final String KEY_ENABLED = "ArrivalEnabled";

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, which counts as off.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isArrivalEnabled() {
        // Reads false until the patient turns arrival on.
        return preferences().getBoolean(KEY_ENABLED, false);
    }

    public static void setArrivalEnabled(boolean enabled) {
        // apply writes to disk in the background, while isArrivalEnabled sees the new value at
        // once.
        preferences().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    private static SharedPreferences preferences() {
        return MyChartApplicationComponent.get().getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
