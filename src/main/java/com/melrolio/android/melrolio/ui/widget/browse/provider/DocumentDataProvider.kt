/*
 * Pages through document search results under one parent folder, first looking up the site root
 * folder when no parent id is set. loadInitialItems runs the first search and stores its response
 * in a behavior subject. loadNextPage uses that stored response's transaction id to fetch the next
 * page, then appends the new rows to it. hasMore reads the stored response, so it only reflects
 * calls that have completed.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import com.melrolio.android.melrolio.models.search.query.DocumentSearchQuery
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.Processor
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class DocumentDataProvider(
	private val folderManager: FolderRepository,
	private val searchManager: SearchRepository,
	val config: DocumentDataProviderConfig,
	private val processorFactory: (BaseBrowseProvider) -> Processor,
	private val browseEventBus: EventBus<BrowseAction>,
) : BaseBrowseProvider2(config.title) {

	/**
	 * Holds every row loaded so far; the default value lets the value!! reads succeed before any
	 * load has finished.
	 */
	private val documentSubject = BehaviorSubject.createDefault(SearchResponse())

	/**
	 * Set when a follow-up page comes back with no rows, which stops paging even if the total says
	 * more exist.
	 */
	private var lastPageEmpty = false

	private val SearchResponse.asResultItems: List<BrowseViewItem<*>>
		get() = results.map { BrowseViewItem.SearchResultViewItem(it) }

	/**
	 * For example, 20 stored rows of 50 in total gives true, while 50 of 50, or no rows at all,
	 * gives false.
	 */
	private fun hasMorePages(response: SearchResponse) =
		!lastPageEmpty && response.results.isNotEmpty() && response.results.size < response.totalNumberOfResults

	// A blank parent id means the search starts at the root folder.
	private val parentIdSingle: Single<String>
		get() =
			if (config.parentId.isBlank()) fetchRootFolderId()
			else Single.just(config.parentId)

	/**
	 * Also posts the fetched root folder on the event bus before its id is used as the parent.
	 */
	private fun fetchRootFolderId(): Single<String> =
		folderManager.getSiteRootFolders()
			.doOnSuccess { folder -> browseEventBus.post(BrowseAction.FetchedRootFolder(config.browseContext, folder)) }
			.map(Folder::id)

	override fun hasMore(): Boolean =
		hasMorePages(documentSubject.value!!)

	override val valueFactory: NavValue
		get() = NavValue(browseProvider = this)

	override fun createItemMapper(): Processor = processorFactory(this)

	override fun loadNextPage(): Single<NavValue> =
		documentSubject.firstOrError()
			.map {
				// If the stored response has no transaction id, the returned Single fails here
				// instead of starting a new search.
				val id: String = it.transactionId ?: throw Exception("Invalid id")
				SearchQuery.Transaction(id)
			}
			.flatMap { searchManager.loadMore(it) }
			.doOnSuccess { searchResponse ->
				val currentValue = documentSubject.value!!
				lastPageEmpty = searchResponse.results.isEmpty()
				// The subject keeps all rows so far, but the NavValue built below carries only
				// this page's rows.
				val updatedRows = currentValue.copy(results = currentValue.results + searchResponse.results)
				documentSubject.onNext(updatedRows)
			}
			.map { searchResponse -> valueFactory.withBrowseItems(searchResponse.asResultItems) }

	override fun loadInitialItems(): Single<NavValue> =
		parentIdSingle
			.map {
				val parentId = if (it.isBlank()) listOf() else listOf(it)
				DocumentSearchQuery(parentId)
			}
			.flatMap { searchManager.search(it) }
			.doOnSuccess {
				// Reset so a fresh search can page again after an earlier empty page.
				lastPageEmpty = false
				documentSubject.onNext(it)
			}
			.map { response ->
				valueFactory.withBrowseItems(response.asResultItems)
			}
}
