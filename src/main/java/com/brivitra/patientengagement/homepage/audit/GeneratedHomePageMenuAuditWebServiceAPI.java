/*
 * Through a single shared instance, builds the menu audit call on WebService.forUser, so it
 * carries the user's token and targets PATH on the organisation's server.
 */
package com.brivitra.patientengagement.homepage.audit;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebService;

import java.util.Arrays;

/**
 * The portal server's home page menu audit call.
 */
public class GeneratedHomePageMenuAuditWebServiceAPI {
    public static final String PATH = "/api/homepage/menu-audit";
    private static final GeneratedHomePageMenuAuditWebServiceAPI api = new GeneratedHomePageMenuAuditWebServiceAPI();

    public static GeneratedHomePageMenuAuditWebServiceAPI getApi() {
        return api;
    }

    /**
     * A call that posts the batch of events for the signed-in user; run() sends it.
     */
    public WebService<HomePageMenuAuditResponse> auditMenuActions(UserContext userContext, String deviceSource, HomePageMenuAuditEvent[] events) {
        // The response body is parsed into HomePageMenuAuditResponse.
        WebService<HomePageMenuAuditResponse> service = WebService.forUser(userContext, PATH, HomePageMenuAuditResponse.class);
        service.addParameter("DeviceSource", deviceSource);
        // Parameters serialize in this order as {"DeviceSource": ..., "Events": [...]}; a null
        // events array throws here.
        service.addParameter("Events", Arrays.asList(events));
        return service;
    }
}
