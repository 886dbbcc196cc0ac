/*
 * App-wide component holding this app's organisation and the signed-in user and patient. The
 * constructor loads the organisation from the app's assets and registers each of its service URLs
 * with WebService; screens then fetch the registered instance through get and read the session
 * that startSession sets and endSession clears. Session fields are read and written under the
 * instance lock.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.Organization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;

/**
 * The app's component: the organisation of this branded app and the signed-in session.
 */
public class MyChartApplicationComponent implements IApplicationComponentAPI {
    private final Context context;
    private final Organization organization;
    private UserContext userContext;
    private PatientContext patientContext;

    public MyChartApplicationComponent(Context context) {
        // Only the application context is kept, so holding this component does not keep an
        // activity alive.
        this.context = context.getApplicationContext();
        organization = Organization.fromAsset(context);
        // Each service key of the organisation gets its URL registered on WebService, which is
        // shared by every call.
        for (java.util.Map.Entry<String, String> service : organization.getServiceUrls().entrySet()) {
            WebService.setServiceUrl(service.getKey(), service.getValue());
        }
    }

    /**
     * The registered app component, or null when the app registered none.
     */
    public static MyChartApplicationComponent get() {
        // Looked up under the Application key, with this class as the expected type.
        return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, MyChartApplicationComponent.class);
    }

    /** The application's context, for the library's settings. */
    public Context getContext() {
        return context;
    }

    public Organization getOrganization() {
        return organization;
    }

    /**
     * Both fields change in one locked step; after endSession both getters return null until the
     * next startSession.
     */
    public synchronized void startSession(UserContext userContext, PatientContext patientContext) {
        this.userContext = userContext;
        this.patientContext = patientContext;
    }

    public synchronized void endSession() {
        userContext = null;
        patientContext = null;
    }

    @Override
    public boolean isBrandedApp() {
        return true;
    }

    @Override
    public String getBrandedAppOrgId(Context context) {
        return organization.getOrganizationId();
    }

    @Override
    public synchronized PatientContext getCurrentPatientContext() {
        return patientContext;
    }

    @Override
    public synchronized UserContext getCurrentUserContext() {
        return userContext;
    }
}
