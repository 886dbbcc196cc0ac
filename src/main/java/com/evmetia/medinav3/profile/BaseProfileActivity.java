/*
 * Lays out a sliding panel over the mixed map, adds the fragment made by createProfileFragment
 * into profile_container and anchors the panel. Subclasses change only which fragment is made. The
 * fragment reaches this activity's map through getMapFragment and can expand or re-anchor the
 * panel.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A profile in a sliding panel over the mixed map, in the map mode of the "mapMode" extra; pages
 * that the profile opens show above both in fragment_container. The profile gets the intent's
 * extras as its arguments.
 */
public class BaseProfileActivity extends BaseLocationAwareActivity {
    /**
     * Set in onCreate before resetSlidingPanel runs; the two panel methods must not be called
     * before that.
     */
    private SlidingUpPanelLayout slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_profile));
        slidingPanel = findViewById(R.id.slidingProfilePanel);
        if (getIntent().hasExtra("mapMode")) {
            getMapFragment().setMapMode(getIntent().getStringExtra("mapMode"));
        }
        // Only on first creation: after a restore the fragment manager brings the profile back
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment profile = createProfileFragment();
            profile.setArguments(getIntent().getExtras());
            // commitNow attaches the profile before onCreate goes on to anchor the panel.
            getSupportFragmentManager().beginTransaction().add(R.id.profile_container, profile).commitNow();
        }
        resetSlidingPanel();
    }

    /**
     * The profile shown: a place's.
     */
    protected Fragment createProfileFragment() {
        return new PlaceProfileFragment2();
    }

    public MixedMapFragment getMapFragment() {
        return (MixedMapFragment) getSupportFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
    }

    public void resetSlidingPanel() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    public void maximizeSlidingPanel() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
