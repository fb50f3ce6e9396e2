/*
 * Declares a presenter contract, bound to a SearchRowTagView, for marking a search result selected
 * or unselected.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SearchResultSelectionPresenter : MvpPresenter<SearchRowTagView> {
    fun setSearchResultSelected(searchResult: SearchResult, isSelected: Boolean)
}
