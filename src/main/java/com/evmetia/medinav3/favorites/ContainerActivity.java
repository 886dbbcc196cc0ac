/*
 * Generic single-fragment host. onCreate sets the toolbar, applies an optional title extra, and on
 * first creation adds the fragment from createFragment to the content container. Subclasses
 * override createFragment to choose what they host; the default hosts the favourites list. The
 * static tag methods give callers the extra keys for the starting intent.
 */
package com.evmetia.medinav3.favorites;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;

/**
 * A generic host: a toolbar titled by the toolbar title extra, over a container holding the
 * fragment that createFragment gives for the bundle extra; by itself it hosts the favourites.
 */
public class ContainerActivity extends BaseLocationAwareActivity {

    public static String getToolbarTitleTag() {
        return "toolbarTitle";
    }

    public static String getBundleTag() {
        return "bundle";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Toolbar toolbar = findViewById(R.id.toolbar_container);
        setSupportActionBar(toolbar);
        if (getIntent().hasExtra(getToolbarTitleTag())) {
            setActionBarTitle(getIntent().getStringExtra(getToolbarTitleTag()));
        }
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, and adding again would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getBundle());
            if (fragment != null) {
                // commitNow attaches the fragment before onCreate returns; a null from
                // createFragment leaves the container empty.
                getSupportFragmentManager().beginTransaction().add(R.id.container_content, fragment).commitNow();
            }
        }
    }

    /**
     * The bundle extra, or an empty bundle.
     */
    protected Bundle getBundle() {
        // Never null, so createFragment implementations can read from it without a check.
        Bundle bundle = getIntent().getBundleExtra(getBundleTag());
        return bundle != null ? bundle : new Bundle();
    }

    /**
     * The hosted fragment: here the favourites list.
     */
    protected Fragment createFragment(Bundle bundle) {
        return new SearchFavoritesFragment();
    }

    /**
     * Returns the fragment container view, not the activity's whole content.
     */
    public View getRootView() {
        return findViewById(R.id.container_content);
    }
}
