/*
 * Declares one callback that takes the typed result of a finished web call.
 */
package com.brivitra.patientengagement.core.webservice;

/**
 * Receives a web call's parsed answer on the main thread.
 */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T result);
}
