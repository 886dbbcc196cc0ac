/*
 * Maps the JSON keys Id and Title to its fields for Gson;
 * HomePageMenuSearchItem.getSearchItemFromSearchResult turns it into an audit item when it has an
 * id.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A home page menu entry that matched the user's search.
 */
public class SearchResult {
    @SerializedName("Id")
    private final String id;
    @SerializedName("Title")
    private final String title;

    public SearchResult(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
