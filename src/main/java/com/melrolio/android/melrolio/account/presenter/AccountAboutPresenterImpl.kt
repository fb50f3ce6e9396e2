/*
 * Implements the about presenter by posting Unit on an injected back event bus when back is
 * pressed and by reading the version name from the build config store. createView supplies a view
 * built as a dynamic proxy.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.security.BiometricsRouter as AccountAboutView
import java.lang.reflect.Proxy

internal class AccountAboutPresenterImpl(
        private val backEventBus: EventBus<Unit>,
        private val buildConfigStore: BuildConfigStore
) : BasePresenter<AccountAboutView>(),
        AccountAboutPresenter {
    override fun onBack() {
        // The bus is bound as a tagged singleton, so the parent presenter's subscription receives
        // this and dismisses its view.
        backEventBus.post(Unit)
    }

    // Stand-in view whose calls do nothing
    override fun createView(): AccountAboutView =
            Proxy.newProxyInstance(
                    AccountAboutView::class.java.classLoader,
                    arrayOf<Class<*>>(AccountAboutView::class.java),
                    NoopInvocationHandler
            ) as AccountAboutView

    /**
     * Blocks the calling thread until the store emits its first value and then reads its
     * versionName; an empty stream makes blockingFirst throw.
     */
    override val version: String
        get() = buildConfigStore.observe().blockingFirst().versionName
}
