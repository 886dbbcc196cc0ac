/*
 * Records one home-page menu interaction for Gson serialization: the action, a truncated query
 * term, the patient index, the matched or selected menus, the time and the locale. The secondary
 * constructors fill in either the selected item or the matched list. The action's code and
 * state-change flag are copied into their own serialized fields when the event is built.
 * isTerminatingAction marks the actions that end an interaction, which the audit utilities use to
 * submit a batch.
 */
package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

data class HomePageMenuAuditEvent(
    val _action: MenuActionType,
    @SerializedName("QueryTerm")
    var _queryTerm: String = ""
) {
    /**
     * value is sent as CurrentMenuAction and didChangeMenuState as MenuStateChanged.
     */
    enum class MenuActionType(val value: Int, val didChangeMenuState: Boolean) {
        MENU_OPEN(0, true),
        MENU_CLOSED(1, false),
        INPUT_ENTERED(2, true),
        INPUT_DELETED(3, true),
        INPUT_CLEARED(4, true),
        MENU_SCROLLED(5, false),
        MENU_SELECTED(6, false)
    }

    /**
     * Filled in by HomePageMenuAuditEventUtils.logEvent; it stays 0 when no patient index is
     * available.
     */
    @SerializedName("PatientIndex")
    var _patientIndex: Int = 0

    @SerializedName("MatchedMenus")
    val _matchedItems: ArrayList<HomePageMenuSearchItem> = arrayListOf()

    @SerializedName("CurrentMenuAction")
    val _actionValue = _action.value

    @SerializedName("MenuStateChanged")
    val _menuStateChanged = _action.didChangeMenuState

    /**
     * Milliseconds since the epoch, taken when the event is built.
     */
    @SerializedName("EventTime")
    val _eventTime = System.currentTimeMillis()

    @SerializedName("Locale")
    val _locale: String = LocaleUtil.getLanguageLocale().toString()

    @SerializedName("SelectedMenu")
    var _selectedMenu: HomePageMenuSearchItem? = null

    /**
     * Secondary constructor bodies run after this block, so items they add to _matchedItems are
     * not cleared; a 600-character query keeps its first 500.
     */
    init {
        _matchedItems.clear()
        // limit the query term to 500 characters
        _queryTerm = _queryTerm.take(500)
    }

    constructor(action: MenuActionType, queryTerm: String, selectedItem: HomePageMenuSearchItem)
            : this(action, queryTerm) {
        _selectedMenu = selectedItem
    }

    constructor(action: MenuActionType, queryTerm: String, searchResults: List<SearchResult>?)
            : this(action, queryTerm) {
        if (searchResults == null) {
            return
        }
        // A result without a search item is passed over. Results A, B and C, where B has no
        // search item, keep A and C.
        searchResults.forEach { result ->
            val searchItem = HomePageMenuSearchItem.getSearchItemFromSearchResult(result)

            searchItem ?: return@forEach

            _matchedItems.add(searchItem)
        }
    }

    /**
     * Only closing the menu and selecting an item end an interaction.
     */
    fun isTerminatingAction(): Boolean {
        return (_action == MenuActionType.MENU_CLOSED) ||
                (_action == MenuActionType.MENU_SELECTED)
    }
}
