/*
 * Creates SaveMyCarFragment with a new argument bundle holding only fromDirectory, copied from the
 * intent with false as the default. No other extras reach the fragment.
 */
package com.evmetia.medinav3.parking;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.favorites.ContainerActivity;

/**
 * The save-my-car screen, with "fromDirectory" from its starter.
 */
public class SaveMyCarActivity extends ContainerActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        Fragment saveMyCar = new SaveMyCarFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromDirectory", getIntent().getBooleanExtra("fromDirectory", false));
        saveMyCar.setArguments(args);
        return saveMyCar;
    }
}
