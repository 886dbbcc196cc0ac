/*
 * Looks up the app component in the provider and follows its current user to the organisation's
 * theme.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * The signed-in session's context for the library's screens.
 */
public class ContextProvider {

    /**
     * The theme of the signed-in user's organisation, or null when nobody is signed in.
     */
    public static IPETheme getThemeForCurrentOrganization() {
        IApplicationComponentAPI application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        UserContext user = application == null ? null : application.getCurrentUserContext();
        // Both a missing app component and a missing signed-in user give null here.
        return user == null ? null : user.getOrganization().getTheme();
    }
}
