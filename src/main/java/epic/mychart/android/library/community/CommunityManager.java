/*
 * Fetches from the portal the organisations of the patient's community that offer a given feature,
 * and hands them to a listener. getOrganizations takes the current user from the app component,
 * builds a web service call for that user with the feature code, and routes its result either to
 * onOrganizationsLoaded with the parsed list or to onError.
 */
package epic.mychart.android.library.community;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.general.MyChartApplicationComponent;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The organisations of the patient's community, from the portal server.
 */
public class CommunityManager {

    public interface OrganizationsListener {
        void onOrganizationsLoaded(List<OrganizationInfo> organizations);

        void onError();
    }

    /**
     * Gson-mapped reply body; the list starts empty, so a reply without the Organizations key
     * still yields an empty list.
     */
    static class OrganizationsResponse {
        @SerializedName("Organizations")
        List<OrganizationInfo> organizations = new ArrayList<>();
    }

    /**
     * Asks for the organisations offering the feature (by its code) on the main thread's listener.
     */
    public static void getOrganizations(final OrganizationsListener listener, String featureCode) {
        UserContext user = MyChartApplicationComponent.get().getCurrentUserContext();
        // Without a signed-in user no call is made, and the listener hears onError at once on the
        // calling thread.
        if (user == null) {
            listener.onError();
            return;
        }
        WebService<OrganizationsResponse> service = WebService.forUser(user, "/api/community/organizations", OrganizationsResponse.class);
        service.addParameter("Code", featureCode);
        service.setCompleteListener(response -> listener.onOrganizationsLoaded(response.organizations));
        service.setErrorListener(error -> listener.onError());
        service.run();
    }
}
