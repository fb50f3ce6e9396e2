/*
 * Loads search results for the configured tag page by page. loadInitialItems runs the query and
 * stores the full response in responseSubject. loadNextPage then uses that response's
 * transactionId to fetch more results and appends them to it. hasMore reads the stored response,
 * so it reflects only pages that have completed.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import com.melrolio.android.melrolio.models.search.query.TagsSearchQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class SearchDataProvider(
    private val searchManager: SearchRepository,
    private val config: TagDataProviderConfig,
) : BaseBrowseProvider2(title = config.name) {

    /**
     * The empty default keeps value!! non-null before the first search finishes, so hasMore
     * returns false until then.
     */
    private val responseSubject: BehaviorSubject<SearchResponse> = BehaviorSubject.createDefault(SearchResponse())

    /**
     * With 50 total and 20 loaded this returns true, with 50 of 50 it returns false, and a total
     * of 0 always returns false.
     */
    override fun hasMore(): Boolean = with(responseSubject.value!!) {
        totalNumberOfResults > 0 && results.size < totalNumberOfResults
    }

    /**
     * A new NavValue is built on every read.
     */
    override val valueFactory get() = NavValue(browseProvider = this)

    private fun SearchResponse.toBrowseItems(): List<BrowseViewItem<*>> {
        return results.map {
            BrowseViewItem.SearchResultViewItem(value = it)
        }
    }

    private fun buildQuery(): SearchQuery {
        return TagsSearchQuery(tags = listOf(config.name))
    }

    /**
     * The returned value holds only the new page's items, not everything accumulated so far.
     */
    override fun loadNextPage(): Single<NavValue> = responseSubject
        .firstOrError()
        .map(TransactionIdMapper)
        .flatMap { searchManager.loadMore(transaction = it) }
        .doOnSuccess { newResult ->
            // Append the new page to the results collected so far
            responseSubject.value!!.run {
                // copy keeps the earlier transactionId and total and changes only the results
                // list.
                responseSubject.onNext(copy(results = this.results + newResult.results))
            }
        }
        .map { valueFactory.withBrowseItems(data = it.toBrowseItems()) }

    override fun loadInitialItems(): Single<NavValue> {
        return searchManager
            .search(searchQuery = buildQuery())
            .doOnSuccess {
                // This replaces any previously stored response, so paging starts over from this
                // search.
                responseSubject.onNext(it)
            }
            .flatMapObservable { Observable.fromIterable(it.toBrowseItems()) }
            .toList()
            .map { valueFactory.withBrowseItems(data = it) }
    }

    /**
     * Throws when the stored response has no transactionId, which makes loadNextPage's Single fail
     * before any request is sent.
     */
    private object TransactionIdMapper : Function<SearchResponse, SearchQuery.Transaction> {
        override fun apply(searchResponse: SearchResponse): SearchQuery.Transaction {
            return searchResponse.transactionId
                ?.let {
                    SearchQuery.Transaction(transactionId = it)
                }
                ?: throw Exception("Invalid id")
        }
    }
}
