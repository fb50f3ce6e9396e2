/*
 * Backs the PDF browse screen by exposing two event buses as observables and swapping menus
 * through MenuManager. Search results go to the search bus as OnSearchFinished events. Each view
 * attach posts ReflowReset to the reflow bus. A per-second ticker reports the stored SyncState
 * timestamp.
 */
package com.melrolio.android.melrolio.presenter.document

import com.soldebex.pdf.TextSearchResult
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.browse.action.ReflowEvent
import com.melrolio.android.melrolio.encryption.MenuManager
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.o.sync.SyncState
import com.melrolio.android.melrolio.presentation.browse.BaseBrowseView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.Observable
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

class PdfDocumentPresenterImpl(private val menuManager: MenuManager,
                               private val searchEventBus: EventBus<DocumentSearchEvent>,
                               private val documentReflowBus: EventBus<ReflowEvent>,
                               private val documentRequirementStore: SyncState)
    : BasePresenter<BaseBrowseView>(), PdfDocumentPresenter {

    /**
     * Returns the stored SyncState timestamp unchanged, without subtracting the current time.
     */
    private fun computeSignatureTimeRemaining(): Long {
        return documentRequirementStore.timestamp
    }

    /**
     * Observe document search events.
     */
    override fun searchEvents() = searchEventBus.asObservable()

    /**
     * Set reflow mode.
     */
    override fun setReflowMode(reflow: Boolean) {
        // Turning reflow off pops the top menu, whatever it is. Calls should therefore alternate
        // true then false, so that each pop matches an earlier push.
        if (reflow) {
            menuManager.pushMenu(R.menu.menu_document_reflow_mode)
        }
        else {
            menuManager.popMenu()
        }
    }

    /**
     * Reflow events that the view should respond to.
     */
    override fun reflowEvents() = documentReflowBus.asObservable()

    /**
     * Observe signature requirement
     */
    override fun observeSignatureTimeRemaining(): Observable<Long> {
        // interval emits its first tick immediately and then one each second. The observable is
        // cold, so each subscriber gets its own timer. It keeps ticking until the subscriber
        // disposes it.
        return Observable.interval(0L, 1L, TimeUnit.SECONDS).map {
            computeSignatureTimeRemaining()
        }
    }

    override fun attachView(view: BaseBrowseView) {
        // The base attach runs first, so the view is attached before the reset event reaches
        // subscribers.
        super.attachView(view)

        // Reset the reflow state whenever a view attaches.
        documentReflowBus.post(ReflowEvent.ReflowReset)
    }

    override fun showSearchableMenu() {
        // Uses swapMenu rather than pushMenu, so a later popMenu does not apply to this change.
        menuManager.swapMenu(R.menu.menu_searchable_document_viewer)
    }

    override fun createView(): BaseBrowseView {
        // Placeholder view built as a proxy whose calls all go to NoopInvocationHandler.
        return Proxy.newProxyInstance(BaseBrowseView::class.java.classLoader,
                arrayOf(BaseBrowseView::class.java), NoopInvocationHandler) as BaseBrowseView
    }

    override fun publishSearchResults(results: List<TextSearchResult>) {
        // Wraps the results list in a single finished event for subscribers of searchEvents.
        searchEventBus.post(DocumentSearchEvent.OnSearchFinished(results))
    }
}
