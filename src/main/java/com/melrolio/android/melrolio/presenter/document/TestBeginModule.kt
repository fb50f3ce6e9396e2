/*
 * Binds TestBeginPresenter in Kodein as a provider, so each lookup builds a new presenter from
 * three injected instances; TestBeginModule exposes the module through a getter.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val testBeginPresenterModule = DI.Module("testBeginPresenterModule") {
    bind<TestBeginPresenter>() with provider {
        TestBeginPresenter(instance(), instance(), instance()) }
}

/**
 * The form TestBeginFragment reads the module in.
 */
object TestBeginModule {
    val module get() = testBeginPresenterModule
}
