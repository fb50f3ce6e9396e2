/*
 * Drives a folder's overflow menu by reading the user's privileges, loading whether the folder is
 * a favorite and adding or removing it through FavoritesManager. A favorite-state load sends its
 * result to the view as SetFavoriteValue. A toggle logs and records an analytics event on success,
 * or dispatches ShowErrorEvent on failure. Two CompositeDisposables keep load and toggle
 * subscriptions apart, so each kind can be cancelled without touching the other. createView
 * supplies a dynamic proxy of the view interface backed by NoopInvocationHandler.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.encryption.FavoritesManager
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.file.favorite.LikeView as BrowseFolderOverflowView
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import java.lang.reflect.Proxy

internal class BrowseFolderOverflowPresenter(
    private val favoriteManager: FavoritesManager,
    private val userPrivilegeStore: PrivilegeStore,
    private val analyticsFolder: AnalyticsFolder
) : BasePresenter<BrowseFolderOverflowView>(),
    DocumentOverflowContract {

    /**
     * Holds every isFavorite subscription started by loadFavoriteState; only refreshView clears
     * it.
     */
    private val favoriteDisposables = CompositeDisposable()
    /**
     * Holds at most one add or remove subscription, because setFavorite clears it before adding a
     * new one.
     */
    private val folderDisposables = CompositeDisposable()

    override fun refreshView() {
        // Pending favorite-state loads are cancelled before the base refresh runs, so their
        // results are not dispatched after the refresh.
        favoriteDisposables.clear()
        super.refreshView()
    }

    /**
     * Returns the store's current value directly, so the caller gets a snapshot rather than
     * updates.
     */
    override fun getPrivileges(): List<Privilege> = userPrivilegeStore.value

    override fun loadFavoriteState(folderId: String) {
        // Subscriptions are added without clearing first, so repeated calls all stay live until
        // refreshView. Load errors are only logged, and the view is not told.
        favoriteDisposables += favoriteManager
            .isFavorite(folderId)
            .subscribe({ isLiked -> requireView().dispatch(BrowseFolderOverflowView.LikeViewAction.SetFavoriteValue(isLiked)) },
                { Arbor.e(it) })
    }

    override fun setFavorite(folderId: String, favorite: Boolean) {

        // Disposing the previous toggle stops its callbacks. For example, with an add still
        // pending followed by a remove, only the remove's success or error is handled.
        folderDisposables.clear()

        // Both branches act on the same FOLDER-typed object built from the id.
        val folderObject = CCMPObject(folderId, objectType = ObjectType.FOLDER)

        folderDisposables +=
            when {
                favorite -> favoriteManager.addFavorite(folderObject)
                    .subscribe(Action {
                        Arbor.d("Favorite Folder with id: ${folderObject.id}.")
                        analyticsFolder.folderAddBookmark()
                    },
                        Consumer {
                            Arbor.e(it)
                            // A failed add reports LikeReadyEvent, while a failed remove reports
                            // LikeClosedEvent, so the view can tell which toggle failed.
                            requireView().dispatch(BrowseFolderOverflowView.LikeViewAction.ShowErrorEvent(BrowseFolderOverflowView.LikeEvent.LikeReadyEvent))
                        })
                else -> favoriteManager.removeFavorite(folderObject)
                    .subscribe(Action {
                        Arbor.d("Unfavorite Folder with id: ${folderObject.id}.")
                        analyticsFolder.folderRemoveBookmark()
                    },
                        Consumer {
                            Arbor.e(it)
                            requireView().dispatch(BrowseFolderOverflowView.LikeViewAction.ShowErrorEvent(BrowseFolderOverflowView.LikeEvent.LikeClosedEvent))
                        })
            }
    }

    /**
     * The view type is both the proxy's only interface and the source of its class loader.
     */
    override fun createView() = Proxy.newProxyInstance(
        BrowseFolderOverflowView::class.java.classLoader,
        arrayOf(BrowseFolderOverflowView::class.java),
        NoopInvocationHandler
    ) as BrowseFolderOverflowView
}
