/*
 * Presenter for search suggestion rows. It turns a selected suggestion into a BrowseAction on the
 * browse event bus, tagged with the row view's browse context.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import java.lang.reflect.Proxy
import com.melrolio.android.melrolio.ui.widget.browse.rows.BrowseRowPresenter as SearchSuggestionRowPresenter

class SearchSuggestionPresenterImpl(private val browseEventBus: EventBus<BrowseAction>) : BasePresenter<SearchSuggestionRowView>(), SearchSuggestionRowPresenter {
    override fun onRowSelected(suggestion: String, position: Int) {
        // The action takes position before suggestion, the reverse of this method's parameter
        // order.
        browseEventBus.post(BrowseAction.SearchSuggestionSelected(view.browseContext, position, suggestion))
    }

    /**
     * Returns a reflection proxy of SearchSuggestionRowView whose calls are routed to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(SearchSuggestionRowView::class.java.classLoader,
            arrayOf(SearchSuggestionRowView::class.java), NoopInvocationHandler) as SearchSuggestionRowView
}
