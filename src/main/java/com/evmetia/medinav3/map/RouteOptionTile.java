/*
 * Holds a fixed drawable, a label string and an action string for one option tile. Clicks are
 * reported through OnClickListener, with the tile and its list position.
 */
package com.evmetia.medinav3.map;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * A tile of the route screen's options: its icon, its label and what it does.
 */
public class RouteOptionTile {
    @DrawableRes
    private final int icon;
    @StringRes
    private final int label;
    private final String action;

    /**
     * MapRouteActivity implements this and branches on the tile's action.
     */
    public interface OnClickListener {
        void onClick(RouteOptionTile tile, int position);
    }

    public RouteOptionTile(@DrawableRes int icon, @StringRes int label, String action) {
        this.icon = icon;
        this.label = label;
        this.action = action;
    }

    public int getIcon() {
        return icon;
    }

    public int getLabel() {
        return label;
    }

    /**
     * A transport mode ("walking", "driving", "transit"), or "edit".
     */
    public String getAction() {
        return action;
    }
}
