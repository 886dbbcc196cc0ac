/*
 * Answers the home-page component interface for this library. Access to the home page and to its
 * menu audit depends only on whether a user context exists, while every fragment, feed and
 * shortcuts hook returns null or NOT_AVAILABLE and the notify and set callbacks do nothing.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The home page component: the home page and its menu audit are open to a signed-in session. The
 * home page is an activity (HomePageActivity), so there is no home page fragment, feed or
 * shortcuts page.
 */
public class HomePageComponent implements IHomePageComponentAPI {

    /**
     * No feed is built here, so there is nothing to invalidate.
     */
    @Override
    public void notifyFeedInvalidated(Context context) {
    }

    @Override
    public Fragment getHomePageFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson tutorialUserPerson) {
        // Returns null for every overlay type and person, since the home page is shown by its
        // activity instead.
        return null;
    }

    @Override
    public View getHomePageFeed(Context context, FragmentActivity fragmentActivity, UserContext userContext) {
        return null;
    }

    @Override
    public View getHomePageFeed(Context context, Fragment fragment, UserContext userContext) {
        return null;
    }

    @Override
    public void setItemFeedContext(View item, UserContext userContext, IPEPerson person) {
    }

    @Override
    public void notifyReloadMenu(Context context) {
    }

    @Override
    public ComponentAccessResult hasAccessForHomePage(UserContext userContext) {
        // A null context means no one is signed in and gives NO_SESSION; any non-null context is
        // allowed, without looking at its features.
        return userContext != null ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.NO_SESSION;
    }

    @Override
    public ComponentAccessResult hasAccessForHomePageMenuAudit(UserContext userContext) {
        // The audit is open exactly when the home page is, so both answers always agree.
        return hasAccessForHomePage(userContext);
    }

    @Override
    public ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext userContext) {
        // Shortcuts are never offered, which is why the title and fragment getters below return
        // null.
        return ComponentAccessResult.NOT_AVAILABLE;
    }

    @Override
    public String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context) {
        return null;
    }

    @Override
    public MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext userContext, PatientContext patientContext, Context context) {
        return null;
    }
}
