/*
 * Ties each portal feature to the name the server lists for the account; isFeatureEnabled asks
 * FeatureUtil whether the signed-in user's features contain that name, so it is false when no one
 * is signed in.
 */
package epic.mychart.android.library.springboard;

import epic.mychart.android.library.utilities.FeatureUtil;

/**
 * Portal features and the feature names that enable them.
 */
public enum BaseFeatureType {
    GET_CUSTOMER_SERVICE("CUSTOMERSERVICE");

    private final String feature;

    BaseFeatureType(String feature) {
        this.feature = feature;
    }

    public boolean isFeatureEnabled() {
        return FeatureUtil.hasFeature(feature);
    }
}
