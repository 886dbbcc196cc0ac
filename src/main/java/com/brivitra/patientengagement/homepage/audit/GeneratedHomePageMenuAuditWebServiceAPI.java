package com.brivitra.patientengagement.homepage.audit;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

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
        WebService<HomePageMenuAuditResponse> service = new WebService<>(false);
        service.setUrl(userContext.getOrganization().getServerUrl() + PATH);
        service.setAuthToken(userContext.getToken());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setRequestProcessor(new JsonRequestProcessor());
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(HomePageMenuAuditResponse.class));
        service.addParameter("DeviceSource", deviceSource);
        service.addParameter("Events", Arrays.asList(events));
        return service;
    }
}
