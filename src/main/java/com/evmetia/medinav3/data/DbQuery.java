package com.evmetia.medinav3.data;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

public class DbQuery {
    private String key;
    private String model;
    private String query;
    private Map<String, String> params = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String getQuery() {
        return query;
    }

    /**
     * Replaces each ":name" placeholder with its value. Digits with an optional minus sign and
     * decimal part go in unquoted, and anything else as a string literal. For example, {id="-3.5",
     * name=a'b} gives -3.5 and 'a''b'. A null value throws NullPointerException.
     */
    public String getQueryWithParams() {
        String queryWithParams = getQuery();
        for(String param : getParams().keySet()) {
            // Numbers go in as they are, anything else as a quoted literal with inner quotes doubled
            String value =  Objects.requireNonNull(getParams().get(param)).matches("-?\\d+(\\.\\d+)?")  ? getParams().get(param) : "'" + getParams().get(param).replace("'", "''") + "'" ;
            // quoteReplacement keeps "$" and "\" in values literal instead of reading them as
            // group references.
            queryWithParams = queryWithParams.replaceAll(":" + param, Matcher.quoteReplacement(value));
        }
        return queryWithParams;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    private Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        if (params != null) {
            this.params = params;
        }
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void addOrUpdateParam(String key, String value) {
        if (getParams() == null) {
            setParams(new HashMap<>());
        }
        getParams().put(key, value);
    }
}
