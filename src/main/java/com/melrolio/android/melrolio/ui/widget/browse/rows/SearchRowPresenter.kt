/*
 * Turns a change in a search result's selection into a BrowseAction posted on the browse event
 * bus. The event carries the view's BrowseContext, so a view must be attached when a selection
 * arrives. createView returns a proxy whose calls all go to NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.browse.action.BrowseAction.TagSelectedForPatch
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class SearchRowPresenter(
        private val browseEventBus: EventBus<BrowseAction>
): BasePresenter<SearchRowTagView>(), SearchResultSelectionPresenter {

    /**
     * Throws when the result holds no inner object, so nothing is posted; otherwise exactly one
     * event is posted.
     */
    override fun setSearchResultSelected(searchResult: SearchResult, selected: Boolean) {
        searchResult.result?.let {
            browseEventBus.post(createBrowseEvent(it, selected))
        } ?: throw Exception("Missing required result")
    }

    override fun createView(): SearchRowTagView = Proxy.newProxyInstance(
            SearchRowTagView::class.java.classLoader,
            arrayOf(SearchRowTagView::class.java),
            NoopInvocationHandler
    ) as SearchRowTagView

    /**
     * Only ObjectType.TAG maps to an action, and any other type throws; for example, a tag that is
     * currently selected (true) produces a patch with false.
     */
    private fun createBrowseEvent(searchObject: SearchCCMPObject, selected: Boolean): BrowseAction = when(searchObject.objectType) {
        ObjectType.TAG -> {
            //Invert select status to toggle select status from current status
            TagSelectedForPatch(requireView().browseContext, searchObject, !selected)
        }
        else -> throw Exception("Unhandled ObjectTpe ${searchObject.objectType}")
    }

}
