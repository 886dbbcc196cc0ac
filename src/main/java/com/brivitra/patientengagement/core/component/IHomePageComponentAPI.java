/*
 * Declares what a home page component offers to the rest of the app: a home page fragment built
 * with a chosen overlay mode, feed views for either an activity or a fragment host, change
 * notifications for the feed and menu, and access checks for the home page, its menu audit and
 * shortcut personalization.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

@SuppressWarnings("unused")
public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * Each constant carries a fixed integer id, so the mode can be stored or passed as an int and
     * restored with fromId.
     */
    enum HomepageOverlayType {
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private int _id;

        HomepageOverlayType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        /**
         * Scans the constants in order and falls back to NONE rather than null for an unknown id:
         * fromId(2) gives PROXY_SPLASH_SCREEN, fromId(7) gives NONE.
         */
        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType homepageOverlayType : values()) {
                if (homepageOverlayType.getId() == id) {
                    return homepageOverlayType;
                }
            }
            return NONE;
        }
    }

    void notifyFeedInvalidated(Context context);

    Fragment getHomePageFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson tutorialUserPerson);

    View getHomePageFeed(Context context, FragmentActivity fragmentActivity, UserContext userContext);

    /**
     * Same feed as the overload above, for callers hosted in a Fragment instead of a
     * FragmentActivity.
     */
    View getHomePageFeed(Context context, Fragment fragment, UserContext userContext);

    void setItemFeedContext(View item, UserContext userContext, IPEPerson person);

    void notifyReloadMenu(Context context);

    ComponentAccessResult hasAccessForHomePage(UserContext userContext);

    ComponentAccessResult hasAccessForHomePageMenuAudit(UserContext userContext);

    ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext userContext);

    String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context);

    MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext userContext, PatientContext patientContext, Context context);
}
