/*
 * Contract for a search-result row presenter: it turns a tapped result and its selection state
 * into navigation.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SearchRowPresenter : MvpPresenter<SearchRowView> {
    /**
     * The selected flag is the row's state at the time of the tap, not the state it should switch
     * to.
     */
    fun openSearchResult(searchResult: SearchResult, selected: Boolean)
}
