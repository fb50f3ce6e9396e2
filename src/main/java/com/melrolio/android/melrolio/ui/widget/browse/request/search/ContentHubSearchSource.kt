package com.melrolio.android.melrolio.ui.widget.browse.request.search

import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderSearch
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderSearchResult
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.StorageProviderContentViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider2
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Multiplexes search results from external storage providers.
 *
 */
class ContentHubSearchSource(
    private val storageProviderManager: StorageProviderManager,
    private val config: SearchConfig
) : BaseBrowseProvider2(config.searchQuery.orEmpty()) {
    /**
     * Nothing in this class ever sets this to true.
     */
    private var exhausted: Boolean = false

    /**
     * Searches through a storage provider folder.
     */
    private fun searchByFolder(
        query: String?,
        providerId: String?,
        folderId: String?
    ): Single<List<StorageProviderContentViewItem>> =
        storageProviderManager.searchProviderFolder(providerId.orEmpty(), folderId.orEmpty(), query.orEmpty())
            .flatMapObservable(SearchResultsFlatteningMapper)
            .compose(createResultMapper(providerId = providerId))
            .toList()

    /**
     * Searches through a storage provider.
     */
    private fun searchByQuery(query: String, providerId: String): Single<List<StorageProviderContentViewItem>> =
        storageProviderManager.searchProviderRoot(providerId, query)
            .flatMapObservable(SearchResultsFlattener)
            .compose(createResultMapper(providerId = providerId))
            .toList()

    /**
     * @param providerId is the search provider ID
     * @return maps a search result into a [StorageProviderContentViewItem]
     */
    private fun createResultMapper(providerId: String?) =
        ResultToBrowseItemMapper(providerId)

    /**
     * Returns the flag directly, so it reports false while the flag keeps its initial value.
     */
    override fun hasMore(): Boolean = exhausted

    /**
     * Each call builds a new NavValue that refers back to this provider.
     */
    override val valueFactory: NavValue get() = NavValue(browseProvider = this)

    /**
     * Paging is not supported and always throws. The full result arrives in loadInitialItems.
     */
    override fun loadNextPage(): Single<NavValue> {
        throw Exception("Unsupported")
    }

    /**
     * Multiplex the provided config to different search sources.
     */
    override fun loadInitialItems(): Single<NavValue> =
        when (config) {
            is SearchConfig.SearchContentHubProviderConfig ->
                searchByQuery(config.query, config.providerId)
            is SearchConfig.SearchContentHubFolderConfig ->
                searchByFolder(config.query, config.providerId, config.folderId)
        }
            .map { viewItems -> valueFactory.withBrowseItems(viewItems) }

    /**
     * Extracts a list of [StorageProviderSearchResult] from the [StorageProviderSearch]
     * response object.
     */
    private object SearchResultsFlattener :
        Function<StorageProviderSearch, ObservableSource<out StorageProviderSearchResult>> {
        /**
         * An empty results list emits nothing, so toList yields an empty list rather than an
         * error.
         */
        override fun apply(response: StorageProviderSearch): ObservableSource<out StorageProviderSearchResult> =
            Observable.fromIterable(response.results)
    }

    /**
     * Extracts a list of [StorageProviderSearchResult] from the [StorageProviderSearch]
     * response object.
     */
    private object SearchResultsFlatteningMapper :
        Function<StorageProviderSearch, ObservableSource<out StorageProviderSearchResult>> {
        /**
         * Behaves the same as SearchResultsFlattener and is used by the folder search path.
         */
        override fun apply(response: StorageProviderSearch): ObservableSource<out StorageProviderSearchResult> =
            Observable.fromIterable(response.results)
    }

    /**
     * Maps a [StorageProviderSearchResult] to [StorageProviderContentViewItem]
     */
    private class ResultToBrowseItemMapper(
        private val providerId: String?
    ) : ObservableTransformer<StorageProviderSearchResult, StorageProviderContentViewItem> {
        /**
         * Duplicate results with the same result ID are dropped, and the first one wins. For
         * example, IDs a, b, a yield items for a and b. Every item shows its breadcrumbs.
         */
        override fun apply(inObservable: Observable<StorageProviderSearchResult>): ObservableSource<StorageProviderContentViewItem> =
            inObservable
                .distinct(ResultIdMapper)
                .map { filteredResult ->
                    StorageProviderContentViewItem(
                        value = filteredResult.result,
                        providerId = providerId.orEmpty(),
                        displayBreadcrumbs = true
                    )
                }

        /**
         * The distinct key is the ID of the wrapped result, not the search-result wrapper itself.
         */
        private object ResultIdMapper : Function<StorageProviderSearchResult, String> {
            override fun apply(result: StorageProviderSearchResult) =
                result.result.id
        }
    }
}
