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
) : BaseBrowseProvider2(name = config.name) {

    /**
     * Starts from an empty SearchResponse so value is never null before the first search.
     */
    private val responseSubject: BehaviorSubject<SearchResponse> = BehaviorSubject.createDefault(SearchResponse())

    /**
     * Zero total means no search result yet, so paging stops even though results is empty.
     */
    override fun hasMore(): Boolean = with(responseSubject.value) {
        totalNumberOfResults > 0 && results.size < totalNumberOfResults
    }

    override fun getValueFactory() = NavValue(browseProvider = this)

    private fun SearchResponse.toBrowseItems(): List<BrowseViewItem<*>> {
        return results.map {
            BrowseViewItem.SearchResultViewItem(item = it)
        }
    }

    private fun buildQuery(): SearchQuery {
        return TagsSearchQuery(tags = listOf(config.name))
    }

    /**
     * Pages from the latest stored response; its transactionId identifies the search to continue.
     */
    override fun loadNextPage(): Single<NavValue> = responseSubject
        .firstOrError()
        .map(TransactionIdMapper)
        .flatMap { searchManager.loadMore(query = it) }
        .doOnSuccess { newResult ->
            // Append the new page to the results collected so far
            responseSubject.value.run {
                // Merges the new page into the stored response so hasMore counts all loaded
                // results, while only the new page is emitted.
                responseSubject.onNext(copy(results = this.results + newResult.results))
            }
        }
        .map { getValueFactory().withBrowseItems(listOfItems = it.toBrowseItems()) }

    override fun loadInitialItems2(): Single<NavValue> {
        return searchManager
            .search(query = buildQuery())
            .doOnSuccess {
                // Replaces any earlier accumulated pages with the fresh first page.
                responseSubject.onNext(it)
            }
            .flatMapObservable { Observable.fromIterable(it.toBrowseItems()) }
            .toList()
            .map { getValueFactory().withBrowseItems(listOfItems = it) }
    }

    /**
     * A response without a transactionId cannot be paged, so loadNextPage fails with an error.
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
