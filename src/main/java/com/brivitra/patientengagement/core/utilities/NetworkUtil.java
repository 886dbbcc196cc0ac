/*
 * Maps the active network's ConnectivityManager type to this class's small int codes.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network: 1 mobile, 2 Wi-Fi, 3 VPN, 0 none or another kind.
 */
public class NetworkUtil {
    public static final int MOBILE = 1;
    public static final int WIFI = 2;
    public static final int VPN = 3;

    public static int getNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network that is not connected
        // all give 0.
        if (network == null || !network.isConnected()) {
            return 0;
        }
        switch (network.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_VPN:
                return VPN;
            // Ethernet, Bluetooth and every other type also give 0, the same as no network.
            default:
                return 0;
        }
    }
}
