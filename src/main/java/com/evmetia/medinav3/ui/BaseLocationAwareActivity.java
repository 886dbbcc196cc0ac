/*
 * Registers with the positioning session in onResume and unregisters in onPause, so fixes arrive
 * only in the foreground. Each fix is stored and then passed to every resumed, visible
 * BaseAppFragment of this activity's fragment manager. Zone alerts are passed the same way but are
 * not stored.
 */
package com.evmetia.medinav3.ui;

import androidx.fragment.app.Fragment;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.model.RegionAlert;

/**
 * A screen that takes the positioning session's fixes and zone alerts while it is shown and hands
 * them to its shown fragments. It keeps the last fix.
 */
public class BaseLocationAwareActivity extends BaseAppActivity implements LocationKit.LocationListener {
    private LocationCoordinate lastLocation;

    @Override
    protected void onResume() {
        super.onResume();
        LocationKit.addLocationListener(this, this);
    }

    @Override
    protected void onPause() {
        LocationKit.removeLocationListener(this);
        super.onPause();
    }

    public LocationCoordinate getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(LocationCoordinate location) {
        lastLocation = location;
    }

    @Override
    public void onLocationChanged(LocationCoordinate location) {
        // Stored first, so a fragment that calls getLastLocation from onUpdateLocation sees this
        // fix.
        setLastLocation(location);
        // getFragments lists only fragments added directly to this activity, not nested child
        // fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseAppFragment && fragment.isResumed() && !fragment.isHidden()) {
                ((BaseAppFragment) fragment).onUpdateLocation(location);
            }
        }
    }

    @Override
    public void onRegionAlert(RegionAlert regionAlert) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseAppFragment && fragment.isResumed() && !fragment.isHidden()) {
                ((BaseAppFragment) fragment).onRegionAlert(regionAlert);
            }
        }
    }
}
