/*
 * Holds the query text and an optional parent id that scopes a search.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

data class SearchDataProviderConfig(
    val query: String,
    val parentId: String = ""
) {
    /**
     * A blank parent id, including the default, gives null instead of a one-item list.
     */
    fun getParentIds(): List<String>? = if (parentId.isBlank()) null else listOf(parentId)
}
