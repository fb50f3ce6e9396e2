/*
 * Turns a tap on a search-result row into one browse action and posts it on the shared browse
 * event bus. If the row is already selected, the tap asks for the test to be removed. Otherwise
 * the result's object becomes a selection event. Any case it cannot map throws instead of posting,
 * so nothing reaches the bus for a missing result or an unsupported object type.
 */
package com.melrolio.android.melrolio.ui.widget.browse.switchmaps.test

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.browse.action.BrowseAction.TestRemovedForPatch
import com.melrolio.android.melrolio.browse.action.BrowseAction.TestSelectedFromSearch
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class SearchRowTestPresenter(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<SearchRowView>(), SearchRowPresenter {

	/**
	 * Only TEST objects are mapped, so a search result of any other object type fails here with an
	 * exception.
	 */
	private fun createObjectEvent(ccmpObject: SearchCCMPObject): BrowseAction {
		return when (ccmpObject.objectType) {
			ObjectType.TEST -> TestSelectedFromSearch(view.browseContext, ccmpObject)
			else -> throw Exception("Unhandled ObjectType ${ccmpObject.objectType}")
		}
	}

	private fun createResultEvent(result: SearchResult, selected: Boolean): BrowseAction? {
		// Selection wins over content: a selected row posts removal even when result.result is
		// null.
		if (selected) return TestRemovedForPatch(view.browseContext)

		// A null result.result yields null, which openSearchResult turns into an exception.
		return result.result?.let { createObjectEvent(it) }
	}

	override fun openSearchResult(searchResult: SearchResult, selected: Boolean) {
		val event = createResultEvent(searchResult, selected) ?: throw Exception("Missing required result")
		// Posting happens only after an event was built, so a failed mapping posts nothing.
		browseEventBus.post(event)
	}

	// Proxy whose calls all go to NoopInvocationHandler
	override fun createView(): SearchRowView = Proxy.newProxyInstance(
		SearchRowView::class.java.classLoader,
		arrayOf(SearchRowView::class.java),
		NoopInvocationHandler
	) as SearchRowView
}
