package com.evmetia.medinav3;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.launch.LauncherActivity;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.main.MainWebViewFragment;
import com.evmetia.medinav3.search.SearchActivity;

/**
 * The module's own classes for each factory key.
 */
public class ClassFactory extends BaseClassFactory {

    public ClassFactory() {
        register(CLASS_LAUNCHER_ACTIVITY, LauncherActivity.class);
        register(CLASS_MAIN_DRAWER_ACTIVITY, MainDrawerActivity.class);
        register(CLASS_MAIN_CONTAINER_ACTIVITY, MainContainerActivity.class);
        register(CLASS_MAIN_WEB_VIEW_FRAGMENT, MainWebViewFragment.class);
        register(CLASS_SEARCH_ACTIVITY, SearchActivity.class);
        register(CLASS_SEARCH_FAVORITES_ACTIVITY, ContainerActivity.class);
    }
}
