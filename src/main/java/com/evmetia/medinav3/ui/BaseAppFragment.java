/*
 * Declares empty hooks that a host calls on its fragments, so subclasses override only the events
 * they need; BaseLocationAwareActivity calls the location and alert hooks.
 */
package com.evmetia.medinav3.ui;

import androidx.fragment.app.Fragment;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.model.RegionAlert;

/**
 * Base of the module's screens: the host tells it when it is shown and hands it location fixes and
 * zone alerts.
 */
public class BaseAppFragment extends Fragment {

    /**
     * The host shows this fragment (again).
     */
    public void onShow() {
    }

    public void onUpdateLocation(LocationCoordinate location) {
    }

    public void onRegionAlert(RegionAlert regionAlert) {
    }
}
