/*
 * Answers feature and security-point checks against the feature list of the current user context.
 * Every public check funnels into hasFeature, so without an application component or a signed-in
 * user each one returns false.
 */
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
        // A null user gives false before the feature list is read.
        return user != null && user.getFeatures().contains(feature);
    }

    /** Whether the account holds the security point of that name; the session lists them with its features. */
    public static boolean hasAccess(String securityPoint) {
        return hasFeature(securityPoint);
    }

    public static boolean isAvailable(AuthenticateResponse.Available2019Features feature) {
        // Looks up the constant's name, so renaming a constant changes which feature it checks.
        return hasFeature(feature.name());
    }

    public static boolean isFeatureAvailable(AuthenticateResponse.Available2017Features feature) {
        return hasFeature(feature.name());
    }

    /** Whether the organisation lets arrival be detected through its Bluetooth beacons. */
    public static boolean isBluetoothArrivalSupported() {
        return hasFeature("BLUETOOTH_ARRIVAL");
    }

    public static boolean isCommunityEnabled() {
        return hasFeature("COMMUNITY");
    }
}
