/*
 * Drives a group's overflow menu by reading privileges, loading and toggling favorite state, and
 * deleting the group. Favorite loads dispatch SetFavoriteValue to the view. Toggles record
 * analytics on success or dispatch ShowErrorEvent on failure. Deletion reports its outcome on the
 * global UserEvent bus instead of to the view. Three CompositeDisposables separate loads, toggles
 * and deletes, so clearing one kind leaves the others running.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.events.UserEvent
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent
import com.melrolio.android.melrolio.encryption.FavoritesManager
import com.melrolio.android.melrolio.groupmanager.GroupRepository
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.presentation.file.favorite.ShareView as BrowseGroupOverflowView
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import java.lang.reflect.Proxy

internal class BrowseGroupOverflowPresenter(
    private val favoriteManager: FavoritesManager,
    private val userPrivilegeStore: PrivilegeStore,
    private val analyticsGroup: AnalyticsEvent,
    private val groupManager: GroupRepository,
    private val globalEventBus: EventBus<UserEvent>

) : BasePresenter<BrowseGroupOverflowView>(),

    BrowseGroupOverflowContract {

    /**
     * Collects isFavorite subscriptions and is emptied only by refreshView.
     */
    private val favoriteDisposables = CompositeDisposable()
    /**
     * Holds at most one add or remove subscription, since setFavorite clears it first.
     */
    private val toggleDisposables = CompositeDisposable()
    /**
     * Accumulates delete subscriptions. refreshView does not clear it, so a delete in progress
     * keeps running across a refresh.
     */
    private val deleteDisposables = CompositeDisposable()

    override fun refreshView() {
        super.refreshView()
        // The base refresh runs first, and pending favorite loads are cancelled afterwards.
        favoriteDisposables.clear()
    }

    override fun getPrivileges(): List<Privilege> = userPrivilegeStore.value

    override fun loadFavoriteState(id: String) {
        // Calls are not deduplicated, so each call adds another live subscription. On error a
        // warning is logged and the view receives nothing.
        favoriteDisposables += favoriteManager
            .isFavorite(id)
            .subscribe(
                { isLiked -> requireView().dispatch(BrowseGroupOverflowView.ShareViewAction.SetFavoriteValue(isLiked)) },
                { Arbor.w(it, "Failed to load favorite state for Group") }
            )

    }

    override fun setFavorite(id: String, favorite: Boolean) {

        // Cancelling the earlier toggle means that after quick add-then-remove taps, only the
        // remove's outcome reaches the analytics and view callbacks.
        toggleDisposables.clear()

        // Marks the id as a GROUP object for both the add and the remove paths.
        val groupObject = CCMPObject(id, objectType = ObjectType.GROUP)

        toggleDisposables += when {
            favorite -> favoriteManager.addFavorite(groupObject)
                .subscribe(
                    Action {
                        Arbor.d("Favorite Group with id: {${groupObject.id}")
                        analyticsGroup.groupAddBookmark()
                    },
                    Consumer {
                        Arbor.w(it, "Failed to favorite Group")
                        // A failed add dispatches ShareReadyEvent, while the remove path uses
                        // ShareClosedEvent for the same kind of failure.
                        requireView().dispatch(BrowseGroupOverflowView.ShareViewAction.ShowErrorEvent(BrowseGroupOverflowView.ShareEvent.ShareReadyEvent))
                    }
                )

            else -> favoriteManager.removeFavorite(groupObject)
                .subscribe(
                    Action {
                        Arbor.d("Unfavorite Group with id: ${groupObject.id}")
                        analyticsGroup.groupRemoveBookmark()
                    },
                    Consumer {
                        Arbor.w(it, "Failed to unfavorite Group")
                        requireView().dispatch(BrowseGroupOverflowView.ShareViewAction.ShowErrorEvent(BrowseGroupOverflowView.ShareEvent.ShareClosedEvent))
                    }
                )
        }
    }

    override fun deleteGroup(groupId: String) {
        // The success consumer ignores the emitted value, records the delete analytics event and
        // then posts DeletedGroup(true). A failure skips analytics and posts DeletedGroup(false)
        // with the throwable.
        deleteDisposables += groupManager
            .deleteGroup(groupId)
            .subscribe(
                Consumer { _ ->
                    analyticsGroup.groupDelete()
                    globalEventBus.post(UserEvent.DeletedGroup(true))
                },
                Consumer { t ->
                    globalEventBus.post(UserEvent.DeletedGroup(false, t))
                })
    }

    /**
     * Builds a dynamic proxy implementing only the view interface, routing every call to
     * NoopInvocationHandler.
     */
    override fun createView() = Proxy.newProxyInstance(
        BrowseGroupOverflowView::class.java.classLoader,
        arrayOf(BrowseGroupOverflowView::class.java),
        NoopInvocationHandler
    ) as BrowseGroupOverflowView
}
