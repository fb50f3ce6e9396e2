/*
 * Extends the search provider so that when the first search returns no browse items, query
 * suggestions are shown instead. Suggestions come from SuggestionRepository and become suggestion
 * view items with an EmptyViewItem placed first. A blank query or an empty suggestion list gives a
 * NavValue with no suggestion items. Item mapping is handed to processorFactory with this
 * provider. Paging and hasMore are inherited unchanged.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.encryption.SuggestionRepository
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.query.SearchSuggestionQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.EmptyViewItem
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem.SearchSuggestionViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.BaseBrowseProvider
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavValue
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.Processor
import io.reactivex.Single

class SuggestionDataProvider(
    private val suggestionManager: SuggestionRepository,
    searchManager: SearchRepository,
    config: SearchDataProviderConfig,
    private val processorFactory: (BaseBrowseProvider) -> Processor
) : SearchDataProvider(searchManager, config) {

    private fun buildSuggestionQuery(config: SearchDataProviderConfig): SearchQuery {
        return SearchSuggestionQuery(config.query)
    }

    private fun searchSuggestions(): Single<NavValue> {
        // fromCallable builds the query only when the Single is subscribed.
        return Single
                .fromCallable { buildSuggestionQuery(config) }
                .flatMap { query ->
                    if (query.query.isNullOrBlank())
                        // A blank query returns the bare NavValue from valueFactory without
                        // calling the suggestion repository.
                        Single.just(valueFactory)
                    else
                        fetchSuggestionItems(query)
                }
    }

    private fun fetchSuggestionItems(query: SearchQuery): Single<NavValue> {
        // For example, suggestions "a" and "b" give [EmptyViewItem, a, b]. An empty list is
        // dropped by filter, and toSingle turns it into a NavValue with an empty item list.
        return suggestionManager
                .fetchSuggestions(query)
                .map { list ->
                    list.map { item -> SearchSuggestionViewItem(item.text) }
                }
                .filter { it.isNotEmpty() }
                .map { listOf<BrowseViewItem<*>>(EmptyViewItem) + it }
                .toSingle(emptyList())
                .map { valueFactory.withBrowseItems(it) }
    }

    override val valueFactory: NavValue
        get() = NavValue(browseProvider = this)

    override fun createItemMapper(): Processor {
        return processorFactory(this)
    }

    // Falls back to suggestions when the search yields no items.
    override fun loadInitialItems(): Single<NavValue> {
        // The parent stores the search response in its subject before the filter runs. Suggestions
        // are fetched only when that search gives no items.
        return super.loadInitialItems()
            .filter { it.browseItems.isNotEmpty() }
            .switchIfEmpty(searchSuggestions())
    }
}
