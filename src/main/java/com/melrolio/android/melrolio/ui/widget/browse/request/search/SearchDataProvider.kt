/*
 * Loads search results page by page for a browse list, keeping the combined response so far in a
 * BehaviorSubject that starts with an empty SearchResponse. loadInitialItems runs the first query
 * and replaces that stored response. loadNextPage reads the stored transaction id, asks the
 * repository for the next page and appends it. hasMore compares how many results are stored with
 * the reported total. loadInitialItems should run before loadNextPage, because the starting empty
 * response may have no transaction id.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import com.melrolio.android.melrolio.models.search.query.SearchSearchQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchResultViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider2
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

open class SearchDataProvider(
    private val searchManager: SearchRepository,
    val config: SearchDataProviderConfig
) : BaseBrowseProvider2(config.query) {

    /**
     * Seeding with an empty response means there is always a stored value, so the value!! reads in
     * hasMore and mergeResults never get null.
     */
    private val searchSubject = BehaviorSubject.create<SearchResponse>().also { it.onNext(SearchResponse()) }

    private fun SearchResponse.toResultItems(): List<BrowseViewItem<*>> {
        return results.map { item -> SearchResultViewItem(item) }
    }

    private fun buildQuery(config: SearchDataProviderConfig): SearchQuery {
        return SearchSearchQuery(config.query, config.getParentIds())
    }

    private fun mergeResults(newData: SearchResponse) {
        val data = searchSubject.value!!
        val ret = data.copy(results = data.results + newData.results)
        searchSubject.onNext(ret)
    }

    private fun searchOrEmpty(searchManager: SearchRepository, config: SearchDataProviderConfig): Single<SearchResponse> {
        // A null or blank query returns an empty response and never calls the repository.
        return if (buildQuery(config).query.isNullOrBlank())
            Single.just(SearchResponse())
        else
            searchManager.search(buildQuery(config))
    }

    /**
     * For example, a total of 50 with 20 stored results gives true, and a total of 0 always gives
     * false.
     */
    override fun hasMore(): Boolean = with(searchSubject.value!!) { totalNumberOfResults > 0 && results.size < totalNumberOfResults }

    override val valueFactory: NavValue
        get() = NavValue(browseProvider = this)

    // Continues the search transaction of the latest response and appends the new page to it.
    override fun loadNextPage(): Single<NavValue> {
        // firstOrError takes the stored response. A missing transaction id makes the Single fail.
        // The result holds only the new page's items, while the subject holds the merged list.
        return searchSubject
            .firstOrError()
            .map { data -> SearchQuery.Transaction(data.transactionId ?: throw Exception("Invalid id")) }
            .flatMap(searchManager::loadMore)
            .doOnSuccess(::mergeResults)
            .map { data -> valueFactory.withBrowseItems(data.toResultItems()) }
    }

    override fun loadInitialItems(): Single<NavValue> {
        // The first response replaces the stored value, so earlier pages are dropped and paging
        // starts again from this response.
        return searchOrEmpty(searchManager, config)
            .doOnSuccess(searchSubject::onNext)
            .map { data -> valueFactory.withBrowseItems(data.toResultItems()) }
    }
}
