/*
 * Creates MeetMeUsernameFragment for the container screen without any arguments; the bundle passed
 * to createFragment is not used.
 */
package com.evmetia.medinav3.meetme;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.favorites.ContainerActivity;

/**
 * Asks the name to share with a meet-me link; returns it as "selectedUsername".
 */
public class MeetMeUsernameActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        return new MeetMeUsernameFragment();
    }
}
