/*
 * Callback that WebService.run posts to the main looper when call() fails.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Receives a web call's failure on the main thread.
 */
public interface OnWebServiceErrorListener {
    void onWebServiceError(WebServiceException exception);
}
