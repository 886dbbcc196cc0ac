/*
 * Creates MeetMeMainFragment for the container screen without any arguments; the bundle passed to
 * createFragment is not used.
 */
package com.evmetia.medinav3.meetme;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.favorites.ContainerActivity;

/**
 * The meet-me screen: where to meet (current location or a place), then a name, then the share.
 */
public class MeetMeMainActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        return new MeetMeMainFragment();
    }
}
