/*
 * Declares what other components ask of the app component: whether it is a branded app, that app's
 * organisation id, and the current session's user and patient.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The app's component: what kind of app it is and its signed-in session.
 */
public interface IApplicationComponentAPI extends IComponentAPI {
    boolean isBrandedApp();

    String getBrandedAppOrgId(Context context);

    /**
     * The signed-in session's patient, or null when nobody is signed in.
     */
    PatientContext getCurrentPatientContext();

    /**
     * The signed-in session's user, or null when nobody is signed in.
     */
    UserContext getCurrentUserContext();
}
