/*
 * Callback for location checks and updates; LocationHelper.requestLocationSettings calls exactly
 * one of onLocationEnabled and onLocationDisabled.
 */
package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Hears whether the device's location can be used, and where the device is.
 */
public interface LocationRequestCallback {

    /** Location is off, and the user may turn it on through the resolution. */
    void onResolutionRequired(ResolvableApiException resolvable);

    void onLocationEnabled();

    void onLocationDisabled();

    void onLocationUpdated(Location location);
}
