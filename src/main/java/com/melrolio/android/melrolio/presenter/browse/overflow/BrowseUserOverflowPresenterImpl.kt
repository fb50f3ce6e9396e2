/*
 * Presenter for a user overflow menu that connects RxJava calls on FavoritesManager and
 * UserRepository to the view and to the global UserEvent bus. Work is split over two
 * CompositeDisposables. Favourite lookups live in favoriteDisposables and are dropped when the
 * view refreshes. User expiration and favourite changes share actionDisposables, which setFavorite
 * empties before each new change. Privileges and the user id are read synchronously from stores,
 * and failures are logged through Arbor before being reported either on the bus or to the view.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.events.UserEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.encryption.FavoritesManager
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.presentation.file.favorite.DownloadView as BrowseUserOverflowView
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class BrowseUserOverflowPresenterImpl(
    private val analyticsUser: AnalyticsUser,
    private val favoriteManager: FavoritesManager,
    private val userPrivilegeStore: PrivilegeStore,
    private val userInfoStore: MutableValueStore<LoginUserInfo>,
    private val userManager: UserRepository,
    private val globalEventBus: EventBus<UserEvent>,
) : BasePresenter<BrowseUserOverflowView>(), BrowseUserOverflowPresenter {

    /**
     * Holds only the isFavorite lookups from checkFavorite; refreshView clears it.
     */
    private val favoriteDisposables = CompositeDisposable()
    private val actionDisposables = CompositeDisposable()

    override fun selectUser(user: User) {
        // Expires the user by id and reports the outcome on the bus: success posts
        // ArchivedUser(true, expiredUser), and failure logs, then posts ArchivedUser(false,
        // error).
        actionDisposables.add(
            userManager.expireUser(user.id)
                .subscribe(
                    { expiredUser ->
                        globalEventBus.post(UserEvent.ArchivedUser(true, expiredUser))
                    },
                    { throwable ->
                        Arbor.e(throwable)
                        globalEventBus.post(UserEvent.ArchivedUser(false, error = throwable))
                    },
                ),
        )
    }

    override fun refreshView() {
        super.refreshView()
        // Disposing pending lookups here stops an isFavorite result from dispatching
        // SetFavoriteValue once the view has been refreshed.
        favoriteDisposables.clear()
    }

    /**
     * Returns the store's current value on every call; nothing is cached here.
     */
    override fun getPrivileges(): List<Privilege> = userPrivilegeStore.value

    override fun checkFavorite(id: String) {
        favoriteDisposables.add(
            favoriteManager.isFavorite(id)
                .subscribe(
                    { isFavorite ->
                        requireView().dispatch(BrowseUserOverflowView.DownloadViewAction.SetFavoriteValue(isFavorite))
                    },
                    { Arbor.e(it) },
                ),
        )
    }

    override fun setFavorite(
        id: String,
        isFavorite: Boolean,
    ) {
        // Clearing first disposes whatever is still subscribed in actionDisposables, including an
        // earlier favourite change or a pending expiration from selectUser, so only the latest
        // request's callbacks run.
        actionDisposables.clear()
        // For example, setFavorite("42", true) builds CCMPObject(id = "42", objectType = USER) and
        // calls addFavorite, while false takes the removeFavorite branch with the same object.
        val ccmpObject =
            CCMPObject(
                id = id,
                objectType = ObjectType.USER,
            )
        actionDisposables.add(
            if (isFavorite) {
                favoriteManager.addFavorite(ccmpObject)
                    .subscribe(
                        { analyticsUser.trackAddBookmark() },
                        {
                            // A failed add shows an error that carries DownloadReadyEvent; a
                            // failed remove below carries DownloadClosedEvent instead.
                            Arbor.e(it)
                            requireView().dispatch(
                                BrowseUserOverflowView.DownloadViewAction.ShowErrorEvent(
                                    BrowseUserOverflowView.DownloadEvent.DownloadReadyEvent,
                                ),
                            )
                        },
                    )
            } else {
                favoriteManager.removeFavorite(ccmpObject)
                    .subscribe(
                        { analyticsUser.trackRemoveBookmark() },
                        {
                            Arbor.e(it)
                            requireView().dispatch(
                                BrowseUserOverflowView.DownloadViewAction.ShowErrorEvent(
                                    BrowseUserOverflowView.DownloadEvent.DownloadClosedEvent,
                                ),
                            )
                        },
                    )
            },
        )
    }

    /**
     * Reads the id from the stored login user info, not from any user passed to selectUser.
     */
    override fun getUserId(): String = userInfoStore.value.user.id

    // Stand-in view whose calls all go to NoopInvocationHandler
    override fun createView(): BrowseUserOverflowView =
        Proxy.newProxyInstance(
            BrowseUserOverflowView::class.java.classLoader,
            arrayOf<Class<*>>(BrowseUserOverflowView::class.java),
            NoopInvocationHandler,
        ) as BrowseUserOverflowView
}
