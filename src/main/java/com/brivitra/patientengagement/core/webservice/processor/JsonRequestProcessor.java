/*
 * WebService uses one by default for every call: call() sends its content type, and process turns
 * the parameter map into the request body.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Writes a call's parameters as one JSON object; dates as ISO 8601, nulls kept.
 */
public class JsonRequestProcessor {
    /**
     * With serializeNulls, a null parameter stays in the object as a key with a JSON null value.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    public String getContentType() {
        return "application/json; charset=UTF-8";
    }

    public String process(Map<String, Object> parameters) {
        return gson.toJson(parameters);
    }
}
