/*
 * Backs a document overflow sheet by reading privileges and the site key from stores, loading a
 * document's favorite state into the view, and adding or removing favorites. Favorite-state loads
 * go into one disposable set, which refreshView clears. Add and remove calls go into a second set,
 * which each setFavorite call clears first, so only the newest write keeps running. Results and
 * errors reach the view as FavoriteViewAction dispatches.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.encryption.FavoritesManager
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.file.favorite.FavoriteView as BrowseDocumentOverflowView
import com.melrolio.android.melrolio.presentation.file.favorite.FavoriteView.FavoriteEvent
import com.melrolio.android.melrolio.presentation.file.favorite.FavoriteView.FavoriteViewAction
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

/**
 * Implement the MVP presenter contract for Browse.
 *
 */
internal class BrowseDocumentOverflowPresenter(
    private val analyticsDocument: AnalyticsDocument,
    private val favoriteManager: FavoritesManager,
    private val siteManager: SiteRepository,
    private val userPrivilegeStore: PrivilegeStore
) : BasePresenter<BrowseDocumentOverflowView>(), BrowseDocumentOverflowContract {

    /** Composite disposables used for managing all rx subscriptions. */
    private val subscriptions = CompositeDisposable()

    /**
     * Holds only the current add or remove call. It is kept apart from subscriptions so that
     * refreshView does not cancel a write and setFavorite does not cancel state loads.
     */
    private val documentSubscriptions = CompositeDisposable()

    /**
     * Track the overflow having been opened.
     *
     */
    override fun trackOverflowOpened() = analyticsDocument.onDocumentShared()

    /**
     * Refresh the view.
     */
    override fun refreshView() {
        // Disposes any pending favorite-state loads before the base refresh, so a stale isFavorite
        // result cannot dispatch into the refreshed view.
        subscriptions.clear()
        super.refreshView()
    }

    /**
     * Read from the store's current value on every access, not cached.
     */
    override val privileges: List<Privilege>
        get() = userPrivilegeStore.value

    /**
     * Load favorite button state.
     */
    override fun loadFavoriteState(documentId: String) {
        // Each call adds another subscription and nothing dedupes by documentId, so loading two
        // ids keeps both running until refreshView. Failures are only logged and leave the button
        // state unchanged.
        subscriptions.add(
            (favoriteManager.isFavorite(documentId)
                .subscribe({ isFavorite ->
                    val view = view
                    view.dispatch(FavoriteViewAction.SetFavoriteValue(isFavorite))
                }, { com.toxicbakery.logging.Arbor.e(it) })))
    }

    /**
     * Favorite or unfavorite the current document.
     *
     * If an async call for favorite or unfavorite is already running, cancel it.
     *
     * @param isFavorite The favorite state of the document/folder.
     */
    override fun setFavorite(documentId: String, isFavorite: Boolean) {
        // Cancel any favorite/unfavorite operation that is still running.
        documentSubscriptions.clear()
        val obj = CCMPObject(documentId)
        // The flag picks the call: true runs addFavorite and false runs removeFavorite. On failure
        // the view gets ShowErrorEvent, with ReadyEvent for add and ClosedEvent for remove.
        documentSubscriptions.add(if (isFavorite) {
            favoriteManager.addFavorite(obj).subscribe({
                com.toxicbakery.logging.Arbor.d("Favorite Document")

                analyticsDocument.onDocumentLoaded()
            }, {
                com.toxicbakery.logging.Arbor.w(it, "Failed to favorite document")

                // Display an error event.
                val view = view
                view.dispatch(FavoriteViewAction.ShowErrorEvent(FavoriteEvent.ReadyEvent))
            })
        } else {
            favoriteManager.removeFavorite(obj).subscribe({
                com.toxicbakery.logging.Arbor.d("Unfavorite Document")
                analyticsDocument.onDocumentFailed()
            }, {
                com.toxicbakery.logging.Arbor.w(it, "Failed to unfavorite document")

                // Display an error event.
                val view = view
                view.dispatch(FavoriteViewAction.ShowErrorEvent(FavoriteEvent.ClosedEvent))
            })
        })
    }

    /**
     * blockingFirst blocks the calling thread until the site stream emits, and throws if the
     * stream completes without emitting.
     */
    override val siteKey: String
        get() = siteManager.site.blockingFirst().key

    /** {@inheritDoc} */
    override fun createView(): BrowseDocumentOverflowView =
        Proxy.newProxyInstance(
            BrowseDocumentOverflowView::class.java.classLoader,
            arrayOf<Class<*>>(BrowseDocumentOverflowView::class.java),
            NoopInvocationHandler
        ) as BrowseDocumentOverflowView
}
