/*
 * Decides which browse tabs appear by watching site features and the logged-in user's data.
 * Attaching a view starts two subscriptions that push booleans to it, and refreshing clears them.
 */
package com.melrolio.android.melrolio.ui.widget.browse.navigation

import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.Privilege
import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith
import java.lang.reflect.Proxy

internal class BrowseNavigationPresenterImpl(
  private val siteManager: SiteRepository,
  private val loginUserInfoStore: MutableValueStore<LoginUserInfo>
) : BasePresenter<BrowseNavigationView>(), BrowseNavigationPresenter {

  private val disposables = CompositeDisposable()

  /**
   * zipWith pairs features and user emissions one-to-one in order. The hub tab shows only with the
   * HUB_SUBSCRIBER feature and a hub-access flag exactly true.
   */
  private fun contentHubTabSubscription(): Disposable {
    return siteManager.features
      .zipWith(loginUserInfoStore.observe())
      .map { (features, user) ->
        features.contains(Feature("HUB_SUBSCRIBER")) && user.user.enableHubAccess == true
      }
      .subscribe(view::enableContentHubTab)
  }

  /**
   * The users tab shows whenever the user's privileges include group search.
   */
  private fun usersTabSubscription(): Disposable {
    return loginUserInfoStore.observe()
      .map { it.privileges }
      .map { it.contains(Privilege.SEARCH_GROUPS) }
      .subscribe(view::enableUsersTab)
  }

  override fun refreshView() {
    super.refreshView()

    // clear() disposes every subscription but leaves the container reusable for the next attach.
    disposables.clear()
  }

  override fun attachView(view: BrowseNavigationView) {
    super.attachView(view)

    // Runs after super.attachView so the view:: references bind the view the base class now holds.
    disposables.addAll(contentHubTabSubscription(), usersTabSubscription())
  }

  /**
   * Every call on this proxy goes to NoopInvocationHandler, standing in for a real view.
   */
  override fun createView(): BrowseNavigationView {
    return Proxy.newProxyInstance(
      BrowseNavigationView::class.java.classLoader,
      arrayOf(BrowseNavigationView::class.java),
      NoopInvocationHandler
    ) as BrowseNavigationView }
}
