/*
 * Declares the presenter contract for a search row view: selecting a result at a list position, or
 * opening it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SearchRowPresenter2 : MvpPresenter<RowView> {

    fun selectSearchResult(searchResult: SearchResult, position: Int)

    fun openSearchResult(searchResult: SearchResult)
}
