/*
 * Parses JSON into the type given by a TypeToken and never returns null.
 */
package com.evmetia.medinav3.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON text to model objects.
 */
public class JsonUtils {

    /**
     * The object that the JSON describes; an empty object of the type when the JSON is null or
     * empty.
     */
    public static <T> T jsonToObject(TypeToken<T> type, String json) {
        // Gson returns null for blank input and for the literal "null"; "{}" gives an object with
        // default field values instead.
        T object = new Gson().fromJson(json == null || json.trim().isEmpty() ? "{}" : json, type.getType());
        return object != null ? object : new Gson().<T>fromJson("{}", type.getType());
    }
}
