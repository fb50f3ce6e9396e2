/*
 * Pages through user search results in the same way as the document provider, but it always uses
 * the configured parent id and never looks up a root folder. It also returns the one processor it
 * was given as its item mapper. The first search replaces the response kept in a behavior subject.
 * Each later page is requested with that response's transaction id and appended to it.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import com.melrolio.android.melrolio.models.search.query.UserSearchQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.BaseProcessor
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class UserDataProvider(
	private val searchManager: SearchRepository,
	private val config: UserDataProviderConfig,
	private val providerProcessor: BaseProcessor,
) : BaseBrowseProvider2(config.title) {

	private val groupSubject = BehaviorSubject.createDefault(SearchResponse())

	private var lastPageEmpty = false

	private val SearchResponse.asResultItems: List<BrowseViewItem<*>>
		get() = results.map { BrowseViewItem.SearchResultViewItem(it) }

	/**
	 * True only while the last page had rows and fewer rows are stored than the reported total.
	 */
	private fun hasMorePages(response: SearchResponse) =
		!lastPageEmpty && response.results.isNotEmpty() && response.results.size < response.totalNumberOfResults

	private val parentIdSingle: Single<String>
		get() = Single.just(config.parentId)

	override fun hasMore(): Boolean =
		hasMorePages(groupSubject.value!!)

	override val valueFactory: NavValue
		get() = NavValue(browseProvider = this)

	override fun createItemMapper(): BaseProcessor = providerProcessor

	override fun loadNextPage(): Single<NavValue> =
		groupSubject.firstOrError()
			.map {
				// If the stored response has no transaction id, the returned Single fails here.
				val id: String = it.transactionId ?: throw Exception("Invalid id")
				SearchQuery.Transaction(id)
			}
			.flatMap { searchManager.loadMore(it) }
			.doOnSuccess { searchResponse ->
				val currentValue = groupSubject.value!!
				lastPageEmpty = searchResponse.results.isEmpty()
				val updatedRows = currentValue.copy(results = currentValue.results + searchResponse.results)
				groupSubject.onNext(updatedRows)
			}
			.map { searchResponse -> valueFactory.withBrowseItems(searchResponse.asResultItems) }

	override fun loadInitialItems(): Single<NavValue> =
		parentIdSingle
			.map {
				// A blank parent id searches with an empty parent list rather than a blank entry.
				UserSearchQuery(if (it.isBlank()) listOf() else listOf(it))
			}
			.flatMap { searchManager.search(it) }
			.doOnSuccess {
				lastPageEmpty = false
				groupSubject.onNext(it)
			}
			.map { response -> valueFactory.withBrowseItems(response.asResultItems) }
}
