/*
 * Checks home-page access through the registered components and builds the intent that opens the
 * page. The intent itself checks nothing, so callers ask accessResultForHomepage first.
 */
package epic.mychart.android.library.api.springboard;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.HomePageActivity;

/**
 * The portal's home page for the host app.
 */
public class WPAPIHomepage {

    /**
     * Whether the home page may open now: the home page component decides for the signed-in
     * session.
     */
    public static WPAccessResult accessResultForHomepage() {
        ComponentAPIProvider provider = ComponentAPIProvider.getComponentAPIProvider();
        IHomePageComponentAPI homePage = provider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        IApplicationComponentAPI application = provider.get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // If either component is missing from the provider, for example before the application
        // registers them, this returns FEATURE_NOT_AVAILABLE instead of throwing.
        if (homePage == null || application == null) {
            return WPAccessResult.FEATURE_NOT_AVAILABLE;
        }
        // The current user context may be null when nobody is signed in; the home page component
        // decides what access that gives.
        return WPAccessResult.fromComponentAccessResult(homePage.hasAccessForHomePage(application.getCurrentUserContext()));
    }

    public static Intent makeHomepageIntent(Context context) {
        return new Intent(context, HomePageActivity.class);
    }
}
