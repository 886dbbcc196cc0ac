/*
 * Registers an implementation for every key constant that BaseClassFactory declares, so get and
 * build find a class for each of them.
 */
package com.evmetia.medinav3;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.launch.LauncherActivity;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.main.MainWebViewFragment;
import com.evmetia.medinav3.map.MapRouteActivity;
import com.evmetia.medinav3.meetme.MeetMeMainActivity;
import com.evmetia.medinav3.meetme.MeetMeUsernameActivity;
import com.evmetia.medinav3.parking.ParkingPlannerActivity;
import com.evmetia.medinav3.profile.BaseProfileActivity;
import com.evmetia.medinav3.profile.StaffProfileActivity;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.settings.ReportIssueDescriptionFragment;
import com.evmetia.medinav3.search.SearchActivity;

/**
 * The module's own classes for each factory key.
 */
public class ClassFactory extends BaseClassFactory {

    /**
     * All registration happens here, so the mapping is complete once construction returns;
     * registering the same key again in a subclass constructor replaces the class, since HashMap
     * put overwrites.
     */
    public ClassFactory() {
        register(CLASS_LAUNCHER_ACTIVITY, LauncherActivity.class);
        register(CLASS_MAIN_DRAWER_ACTIVITY, MainDrawerActivity.class);
        register(CLASS_MAIN_CONTAINER_ACTIVITY, MainContainerActivity.class);
        register(CLASS_MAIN_WEB_VIEW_FRAGMENT, MainWebViewFragment.class);
        register(CLASS_SEARCH_ACTIVITY, SearchActivity.class);
        // The search-favorites key resolves to the favorites package's ContainerActivity, not to a
        // search class.
        register(CLASS_SEARCH_FAVORITES_ACTIVITY, ContainerActivity.class);
        register(CLASS_PLACE_PROFILE_ACTIVITY, BaseProfileActivity.class);
        // Place and parking place profiles share BaseProfileActivity; only the staff profile has
        // its own class.
        register(CLASS_PARKING_PLACE_PROFILE_ACTIVITY, BaseProfileActivity.class);
        register(CLASS_STAFF_PROFILE_ACTIVITY, StaffProfileActivity.class);
        register(CLASS_ROUTE_BUILDER, RouteBuilder.class);
        register(CLASS_MAP_ROUTE_ACTIVITY, MapRouteActivity.class);
        register(CLASS_MEETME_MAIN_ACTIVITY, MeetMeMainActivity.class);
        register(CLASS_MEETME_USERNAME_ACTIVITY, MeetMeUsernameActivity.class);
        register(CLASS_PARKING_PLANNER_ACTIVITY, ParkingPlannerActivity.class);
        register(CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT, ReportIssueDescriptionFragment.class);
    }
}
