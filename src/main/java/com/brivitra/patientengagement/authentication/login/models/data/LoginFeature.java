/*
 * Holds one login screen feature whose name is already resolved to one language, serialised by
 * Gson under capitalised keys; from builds it from a configuration Feature.
 */
package com.brivitra.patientengagement.authentication.login.models.data;

import com.brivitra.patientengagement.authentication.login.models.config.Feature;
import com.google.gson.annotations.SerializedName;

/**
 * A feature offered on the login screen: its name in the user's language, its URI and icon.
 */
public class LoginFeature {
    @SerializedName("Name")
    private String name;
    @SerializedName("Uri")
    private String uri;
    @SerializedName("IconUrl")
    private String iconUrl;

    public LoginFeature(String name, String uri, String iconUrl) {
        this.name = name;
        this.uri = uri;
        this.iconUrl = iconUrl;
    }

    /**
     * The configuration's feature, named in the language (or the default).
     */
    public static LoginFeature from(Feature feature, String language) {
        // A feature with no name entry keeps a null name instead of failing; the URI and icon URL
        // are taken over as they are.
        return new LoginFeature(feature.getName() == null ? null : feature.getName().getValueForLanguage(language), feature.getUri(), feature.getIconUrl());
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
