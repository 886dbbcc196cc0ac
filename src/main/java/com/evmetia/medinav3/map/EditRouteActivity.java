/*
 * Hosts EditRouteFragment in the container screen, passing every extra of the starting intent to
 * the fragment as its arguments.
 */
package com.evmetia.medinav3.map;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.favorites.ContainerActivity;

/**
 * The edit-route screen: EditRouteFragment with the starter's extras (route, start and destination
 * staff) as its arguments; it returns the new route.
 */
public class EditRouteActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        Fragment edit = new EditRouteFragment();
        // The extras are handed over as they are, so the fragment reads the same keys its starter
        // wrote.
        edit.setArguments(getIntent().getExtras());
        return edit;
    }
}
