/*
 * Provides the site message presenter, which reads the message body from the current site and
 * reports back presses on the event bus tagged "account_back_event_bus", the same tag the account
 * presenter module asks for. Each lookup builds a new presenter.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.security.LoginNavigator as AccountSiteMessageView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.lang.reflect.Proxy

private class AccountSiteMessagePresenterImpl(
    private val siteManager: SiteRepository,
    private val backEventBus: EventBus<Unit>
) : AccountSiteMessagePresenter, BasePresenter<AccountSiteMessageView>() {

    override fun onBackPressed() {
        // Only posts Unit; whatever listens on this bus decides what back means.
        backEventBus.post(Unit)
    }

    /**
     * Blocks until the site emits, and yields an empty string when the site has no message or the
     * message has no body.
     */
    override val siteMessageBody: String
        get() = siteManager.site.blockingFirst().message?.body.orEmpty()

    // Placeholder view that ignores every call while no real view is attached.
    override fun createView(): AccountSiteMessageView = Proxy.newProxyInstance(
        AccountSiteMessageView::class.java.classLoader,
        arrayOf(AccountSiteMessageView::class.java),
        NoopInvocationHandler
    ) as AccountSiteMessageView
}

val accountSiteMessagePresenterModule = DI.Module("accountSiteMessagePresenterModule") {
    bind<AccountSiteMessagePresenter>() with provider {
        AccountSiteMessagePresenterImpl(instance(), instance("account_back_event_bus"))
    }
}

/**
 * The name the site message layout reads its module by.
 */
object AccountSiteMessagePresenterModule {
    /**
     * Exposes the same module value under an object name.
     */
    val module = accountSiteMessagePresenterModule
}
