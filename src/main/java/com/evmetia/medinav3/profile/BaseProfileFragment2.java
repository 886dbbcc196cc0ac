/*
 * onCreateView inflates the subclass's layout and calls initParams with the arguments. If the
 * activity is still alive, it then calls initHandlers with the root view and initViews, so views
 * are found before they are filled from the parsed fields. A subclass that also implements
 * MixedMapFragment.MapReadyListener is registered with the host's map fragment. showLocationOnMap
 * lets subclasses move the inside map to a position.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.manager.IndoorMapManager;

/**
 * A profile shown in the sliding panel of a BaseProfileActivity, over its mixed map. Subclasses
 * give the layout and fill the title, subtitle, address and coordinates from the arguments
 * (initParams), find their views (initHandlers) and show them (initViews).
 */
public abstract class BaseProfileFragment2 extends BaseAppFragment {
    /** The camera height over a place shown on the map. */
    private static final double PLACE_VIEW_ALTITUDE = 60;

    /**
     * Set by subclasses in initParams; null until then.
     */
    protected String title;
    protected String subtitle;
    protected String address;
    protected LocationCoordinate coordinates;

    abstract int getLayoutId();

    protected abstract void initParams(Bundle bundle);

    protected abstract void initHandlers(View rootView);

    abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initParams(getArguments());
        // When the host is gone or finishing, the bare layout is returned without handlers or
        // views set up, although initParams has already run.
        if (getActivity() == null || getActivity().isFinishing()) {
            return rootView;
        }
        initHandlers(rootView);
        initViews();
        if (this instanceof MixedMapFragment.MapReadyListener && getMapFragment() != null) {
            getMapFragment().setMapReadyListener((MixedMapFragment.MapReadyListener) this);
        }
        return rootView;
    }

    public MixedMapFragment getMapFragment() {
        // Null outside a BaseProfileActivity, so the map registration and showLocationOnMap do
        // nothing there.
        return getActivity() instanceof BaseProfileActivity ? ((BaseProfileActivity) getActivity()).getMapFragment() : null;
    }

    /**
     * Moves the inside map's camera above the position (scene coordinates, with its layer).
     */
    protected void showLocationOnMap(LocationCoordinate location) {
        IndoorMapManager map = getMapFragment() == null ? null : getMapFragment().getInsideMap();
        if (map != null) {
            // The layer is switched before the camera moves, so the position is shown on the
            // location's own layer, and the current heading is kept.
            map.setCameraLayer(location.getLayerIndex(), false);
            map.setCamera(location.getX(), location.getY(), PLACE_VIEW_ALTITUDE, -60, map.getCameraHeading());
        }
    }
}
