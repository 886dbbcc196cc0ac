/*
 * Checked exception built by WebService.call and delivered through OnWebServiceErrorListener; its
 * message embeds the status code, such as "Web service failed with status 404".
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * A failed web call: the server's status and answer, or -1 and the cause when no answer came.
 */
public class WebServiceException extends Exception {
    private final int statusCode;
    private final String response;

    /**
     * cause is null for an HTTP error status and set when the call failed before any answer.
     */
    public WebServiceException(int statusCode, String response, Throwable cause) {
        super("Web service failed with status " + statusCode, cause);
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }
}
