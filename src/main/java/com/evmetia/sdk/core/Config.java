/*
 * An untyped, unsynchronized HashMap of settings keyed by name. getBoolean returns its default
 * when the value is missing or isn't a Boolean. getString turns any value into text with toString
 * and returns null only for an absent key or a null value.
 */
package com.evmetia.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A key-value store of settings.
 */
public class Config {
    private final Map<String, Object> values = new HashMap<>();

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
