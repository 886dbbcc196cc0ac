/*
 * WebService.call passes each 2xx body to process; malformed JSON throws Gson's runtime exception,
 * which call() reports as status -1.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import com.google.gson.Gson;

/**
 * Reads a call's JSON answer into the given type.
 */
public class MyChartJsonResponseProcessor<T> {
    private final Class<T> type;

    public MyChartJsonResponseProcessor(Class<T> type) {
        this.type = type;
    }

    public T process(String response) {
        return new Gson().fromJson(response, type);
    }
}
