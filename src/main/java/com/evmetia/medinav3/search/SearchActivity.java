/*
 * Opens the grouped search screen and hands it a copy of the starting intent's extras as its
 * arguments.
 */
package com.evmetia.medinav3.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.favorites.ContainerActivity;

/**
 * The search screen: the grouped search with the starter's extras as its arguments (query keys,
 * place types with distance, staff group, pass-back). A pass-back search returns the picked place
 * or staff member as "selectedPlace".
 */
public class SearchActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        Fragment search = new SearchGroupedListFragment3();
        // Without extras the fragment still gets an empty, non-null argument bundle.
        search.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
        return search;
    }
}
