/*
 * Presenter for the account parent view that dismisses the view when a Unit arrives on the back
 * bus and makes an analytics call on logout. The back subscription starts at construction.
 * attachView adds it to a composite, and refreshView clears that composite.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.security.AccountStateView as AccountParentView
import io.reactivex.disposables.Disposable
import java.lang.reflect.Proxy

internal class AccountParentPresenterImpl(
        override val viewStateEventBus: BehaviorEventBus<AccountParentView.ViewState>,
        private val analyticsUser: AnalyticsUser,
        private val backEventBus: EventBus<Unit>
) : BasePresenter<AccountParentView>(), AccountParentPresenter {

    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Subscribes during construction, before any view is attached; stream errors are logged
     * through Arbor rather than rethrown.
     */
    private val backEventSubscription: Disposable = backEventBus.asObservable().subscribe({ requireView().dismiss() }, { com.toxicbakery.logging.Arbor.e(it, "Back event failed.") })

    override fun refreshView() {
        super.refreshView()
        // CompositeDisposable.clear disposes everything it holds, including the back subscription,
        // so later back events stop dismissing the view.
        disposables.clear()
    }

    override fun attachView(view: AccountParentView) {
        super.attachView(view)
        // Adds the subscription that was created at construction; no new subscription is made
        // here.
        disposables.add(backEventSubscription)
    }

    // Stand-in view whose calls do nothing
    override fun createView(): AccountParentView =
            Proxy.newProxyInstance(
                    AccountParentView::class.java.classLoader,
                    arrayOf<Class<*>>(AccountParentView::class.java),
                    NoopInvocationHandler
            ) as AccountParentView

    override fun logout() {
        // Logout only calls trackViewAccount and touches neither the view nor the buses.
        analyticsUser.trackViewAccount()
    }
}
