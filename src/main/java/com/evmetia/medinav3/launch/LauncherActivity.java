/*
 * Reuses the container host to show the campus list, with the startedFromLauncherScreen flag set
 * to true in the fragment's arguments.
 */
package com.evmetia.medinav3.launch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.main.MainCampusLocationFragment;

/**
 * The module's launcher: the campus list, started from the launcher, which loads the campus the
 * user picks or is detected at.
 */
public class LauncherActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // The bundle extra is ignored; the arguments are always just this flag.
        Fragment campusList = new MainCampusLocationFragment();
        Bundle args = new Bundle();
        args.putBoolean("startedFromLauncherScreen", true);
        campusList.setArguments(args);
        return campusList;
    }
}
