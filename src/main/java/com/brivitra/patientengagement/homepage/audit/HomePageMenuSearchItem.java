/*
 * Turns a matched SearchResult into the id and name pair the menu audit reports; Gson writes it
 * with the keys MenuId and MenuName.
 */
package com.brivitra.patientengagement.homepage.audit;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;
import com.google.gson.annotations.SerializedName;

/**
 * A menu entry as the menu audit reports it.
 */
public class HomePageMenuSearchItem {
    @SerializedName("MenuId")
    private final String menuId;
    @SerializedName("MenuName")
    private final String menuName;

    public HomePageMenuSearchItem(String menuId, String menuName) {
        this.menuId = menuId;
        this.menuName = menuName;
    }

    /**
     * The audit item of a search result, or null when the result names no menu entry.
     */
    public static HomePageMenuSearchItem getSearchItemFromSearchResult(SearchResult result) {
        // A missing result, or an id that StringUtils.isNullOrWhiteSpace rejects, gives null, so
        // callers must skip null items.
        if (result == null || StringUtils.isNullOrWhiteSpace(result.getId())) {
            return null;
        }
        // Only the id is checked; a null title passes through as the menu name.
        return new HomePageMenuSearchItem(result.getId(), result.getTitle());
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }
}
