/*
 * Turns taps on search result rows into BrowseAction events posted on a shared browse event bus. A
 * selection unwraps the result's object and picks the action from its object type. Each action is
 * tagged with the view's browse context and the row position. Opening a result posts an overflow
 * request instead.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.search.SearchCCMPObject
import com.melrolio.android.melrolio.models.search.SearchResult
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy

class SearchRowPresenterImpl(private val browseEventBus: EventBus<BrowseAction>,
                             val searchTermBus: BehaviorEventBus<String>) : BasePresenter<RowView>(), SearchRowPresenter2 {

    override fun selectSearchResult(searchResult: SearchResult, position: Int) {
        // A result with no object cannot become an action, so selection fails with an exception
        // rather than posting nothing.
        val result = searchResult.result ?: throw Exception("Missing required result")

        val action = createBrowseEvent(result, position, searchResult.permission)
        browseEventBus.post(action)
    }

    override fun openSearchResult(searchResult: SearchResult) {
        // The whole SearchResult is posted rather than its object, so the receiver also gets the
        // permission it carries.
        browseEventBus.post(BrowseAction.OverflowRequested(requireView().browseContext, searchResult))
    }

    private fun createBrowseEvent(ccmpObject: SearchCCMPObject, position: Int, permissions: UserPermissions?): BrowseAction {
        // Any object type not listed below throws, so a new ObjectType needs a branch here before
        // it can be selected from search rows.
        return when(ccmpObject.objectType) {
            // The edit flag is true only when the permission equals EDIT; a null permission gives
            // false.
            ObjectType.FOLDER -> BrowseAction.FolderSelected(requireView().browseContext, position, ccmpObject, permissions == UserPermissions.EDIT)
            ObjectType.TAG -> BrowseAction.TagSelected(requireView().browseContext, position, ccmpObject)
            // Documents carry the current search term from the behavior bus, or an empty string
            // when the bus holds no value.
            ObjectType.DOCUMENT -> BrowseAction.DocumentSelected(requireView().browseContext, position, ccmpObject, searchTermBus.value ?: "")
            ObjectType.GROUP -> BrowseAction.GroupSelected(requireView().browseContext, position, ccmpObject)
            ObjectType.USER -> BrowseAction.UserSelected(requireView().browseContext, position, ccmpObject)
            else -> throw Exception("Unhandled ObjectType ${ccmpObject.objectType}")
        }
    }

    /**
     * Builds a dynamic proxy for RowView that routes every method call to NoopInvocationHandler.
     */
    override fun createView(): RowView =
        Proxy.newProxyInstance(RowView::class.java.classLoader, arrayOf(RowView::class.java), NoopInvocationHandler) as RowView
}
