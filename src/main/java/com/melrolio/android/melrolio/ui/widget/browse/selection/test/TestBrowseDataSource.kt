/*
 * Supplies browse items for a test-selection list by running one search and turning each result
 * into a selectable browse item. loadInitialPage sends a fresh TestQuery to the repository. It
 * flattens the response's results into a stream, wraps each one, collects them into a single list
 * and hands that list to a NavValue from valueFactory. There is no paging: moreAvailable starts
 * false and nothing here changes it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.test

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.models.search.query.TestQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue

class TestBrowseDataSource(private val searchManager: SearchRepository) : BaseBrowseProvider() {

    private var moreAvailable = false

    override fun hasMore(): Boolean = moreAvailable

    /**
     * A getter, so every access builds a new NavValue bound to this provider rather than reusing
     * one.
     */
    override val valueFactory: NavValue get() = NavValue(browseProvider = this)

    override fun loadInitialPage(): io.reactivex.Single<NavValue> {
        // Flattens the search results, wraps each in a browse item and collects them into one list
        return searchManager.search(createQuery())
                .flatMapObservable(SearchResultFlattener)
                .map(SearchResultToBrowseItem)
                .toList()
                .map { valueFactory.withBrowseItems(it) }
    }

    /**
     * Throws a plain Exception on every call, so loadInitialPage is the only source of data.
     */
    override fun loadNextPage(): io.reactivex.Single<NavValue> = throw Exception("Unsupported")

    private fun createQuery(): SearchQuery = TestQuery()

    /**
     * Turns one SearchResponse into a stream of its results. An empty results list emits nothing,
     * and toList then yields an empty list rather than failing.
     */
    private object SearchResultFlattener : io.reactivex.functions.Function<SearchResponse, io.reactivex.ObservableSource<out SearchResult>> {
        override fun apply(searchResponse: SearchResponse): io.reactivex.ObservableSource<out SearchResult> {
            return io.reactivex.Observable.fromIterable(searchResponse.results)
        }
    }

    /**
     * Wraps every result as-is with no filtering, so the page keeps the order of the search
     * results.
     */
    private object SearchResultToBrowseItem : io.reactivex.functions.Function<SearchResult, BrowseViewItem.SearchResultTestViewItem> {
        override fun apply(searchResult: SearchResult): BrowseViewItem.SearchResultTestViewItem {
            return BrowseViewItem.SearchResultTestViewItem(searchResult)
        }
    }
}
