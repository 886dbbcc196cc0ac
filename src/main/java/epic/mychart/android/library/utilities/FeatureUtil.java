package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.MyChartApplicationComponent;

/**
 * The features of the signed-in account, as the server named them at sign-in.
 */
public class FeatureUtil {

    public static boolean hasFeature(String feature) {
        MyChartApplicationComponent component = MyChartApplicationComponent.get();
        UserContext user = component == null ? null : component.getCurrentUserContext();
        return user != null && user.getFeatures().contains(feature);
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return hasFeature(feature.name());
    }

    public static boolean isCommunityEnabled() {
        return hasFeature("COMMUNITY");
    }
}
