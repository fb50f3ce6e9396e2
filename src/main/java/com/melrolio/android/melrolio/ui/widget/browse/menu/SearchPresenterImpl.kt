/*
 * Passes every event from the browse event bus on to the attached search view and exposes the
 * injected search-term bus. It also forwards selected result sizes to search analytics. attachView
 * starts the relay and refreshView stops it. When no real view is present, createView supplies a
 * proxy whose calls do nothing.
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSearch
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class SearchPresenterImpl (
    private val analyticsSearch : AnalyticsSearch,
    private val browseEventBus  : EventBus<BrowseEvent>,
    private val searchTermBus   : BehaviorEventBus<String>
) : BasePresenter<SearchView>(), SearchPresenter {

    private val disposables = CompositeDisposable()


    override fun attachView(view: SearchView) {
        super.attachView(view)
        // The bound reference view::onBrowseEvent captures whichever view is current at attach
        // time, so later view changes do not redirect this subscription.
        disposables.add(observeBrowseEvents())
    }


    override fun refreshView() {
        super.refreshView()
        // Clearing after super.refreshView() cuts off browse events until attachView subscribes
        // again.
        disposables.clear()
    }


    private fun observeBrowseEvents() =
        browseEventBus
            .asObservable()
            .subscribe(view::onBrowseEvent)


    override val searchTerms get() = searchTermBus

    override fun trackSearchResult(resultSize: Int) {
        analyticsSearch.onResultSelected(resultSize)
    }

    /** No-op proxy implementation of [SearchView]. */
    override fun createView() = Proxy.newProxyInstance(
        SearchView::class.java.classLoader,
        arrayOf(SearchView::class.java),
        NoopInvocationHandler
    ) as SearchView

}
