/*
 * Presenter contract for search-subject rows, handling a click on a search result at a list
 * position.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface SearchSubjectPresenter : MvpPresenter<SearchSubjectView> {
    fun onSearchResultClick(searchResult: SearchResult, position: Int)
}
