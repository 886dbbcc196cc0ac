/*
 * Container host whose fragment the app factory builds from the class-tag extra.
 */
package com.evmetia.medinav3.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.favorites.ContainerActivity;

/**
 * Hosts the factory's fragment named by the fragment class extra, with the intent's extras as its
 * arguments.
 */
public class MainContainerActivity extends ContainerActivity {

    public static String getFragmentClassTag() {
        return "fragmentClassTag";
    }

    /**
     * Same key as ContainerActivity's, so either class can be used to build the intent.
     */
    public static String getToolbarTitleTag() {
        return ContainerActivity.getToolbarTitleTag();
    }

    @Override
    protected Fragment createFragment(Bundle bundle) {
        // The tag is passed to the factory as it is. A null result leaves the container empty, and
        // all intent extras, not only the bundle extra, become the fragment's arguments.
        Fragment fragment = (Fragment) App.factory().build(getIntent().getStringExtra(getFragmentClassTag()));
        if (fragment != null) {
            fragment.setArguments(getIntent().getExtras());
        }
        return fragment;
    }
}
