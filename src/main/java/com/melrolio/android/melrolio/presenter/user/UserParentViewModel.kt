/*
 * Backs the parent user screen by passing user loading and saving to the repository, by reading
 * privileges, site settings and the stored user id, and by forwarding tracking calls to analytics.
 * On attach it subscribes the view to global user events, and it keeps that subscription in a
 * composite that refreshView clears.
 */
package com.melrolio.android.melrolio.presenter.user

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.events.UserEvent as GlobalEvent
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.user.User
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.store2.PrivilegeStore
import com.melrolio.android.melrolio.store2.SiteStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.useredit.UserDetailView as UserParentView
import com.melrolio.android.melrolio.user.UserRepository
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class UserParentViewModel(private val userManager: UserRepository,
                                  private val userPrivilegeStore: PrivilegeStore,
                                  private val userInfoStore: MutableValueStore<LoginUserInfo>,
                                  private val siteStore: SiteStore,
                                  private val analyticsUser: AnalyticsUser,
                                  private val editUserBus: BehaviorEventBus<User>,
                                  private val editIsValidBus: EventBus<ValidationState>,
                                  private val globalEventBus: EventBus<GlobalEvent> ) : BasePresenter<UserParentView>(), UserParentPresenter {
    // View stand-in whose calls do nothing
    override fun createView(): UserParentView =
            Proxy.newProxyInstance(UserParentView::class.java.classLoader,
                    arrayOf(UserParentView::class.java), NoopInvocationHandler) as UserParentView

    override fun getPrivileges() = userPrivilegeStore.value

    /**
     * blockingGet holds the calling thread until the site Single emits, and it throws if that
     * Single fails.
     */
    override fun isProfileEditingAllowed() = siteStore.site.blockingGet().settings.userSettings.allowUserProfileEditing

    /**
     * updateUser(u, true) returns updateUserAsAdmin(u), and updateUser(u, false) returns
     * updateUserProfile(u); the repository's Single is passed through unchanged.
     */
    override fun updateUser(user: User, asAdmin: Boolean): Single<User> =
            if (asAdmin) userManager.updateUserAsAdmin(user)
            else userManager.updateUserProfile(user)

    override fun loadUser(userId: String) = userManager.getUserById(userId)

    override fun getUserId() = userInfoStore.value.user.id

    override fun getEditUserBus(): BehaviorEventBus<User> {
        return editUserBus
    }

    override fun getEditIsValidBus(): EventBus<ValidationState> {
        return editIsValidBus
    }

    /**
     * Holds the subscriptions made in attachView; clear disposes them but leaves the container
     * open for later adds.
     */
    private val disposables = CompositeDisposable()

    /**
     * After the base refresh, every subscription held here is disposed, including the global event
     * subscription, until attachView runs again.
     */
    override fun refreshView() {
        super.refreshView()
        disposables.clear()
    }

    override fun trackEdit() {
        analyticsUser.trackEditProfile()
    }

    override fun trackAdminEditing(enabling: Boolean) {
        if(enabling) {
            analyticsUser.trackEditGeneral()
        } else {
            analyticsUser.trackViewGeneral()
        }
    }

    override fun trackContactEditing(enabling: Boolean) {
        if (enabling) {
            analyticsUser.trackViewEditProfile()
        } else {
            analyticsUser.trackViewProfile()
        }
    }

    /**
     * The bound reference captures the view value at the time of subscription, and each global
     * event then goes to that view's onUserEvent.
     */
    private fun observeGlobalEvents() = globalEventBus.asObservable().subscribe(view::onUserEvent)

    override fun attachView(view: UserParentView) {
        // The base attach runs first, so the view reference read when subscribing is taken only
        // after the base class has handled the new view.
        super.attachView(view)
        disposables.add(observeGlobalEvents())
    }
}
