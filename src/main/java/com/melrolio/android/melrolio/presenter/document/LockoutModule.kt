/*
 * Registers a Kodein provider that builds a new LockoutPresenter from one injected instance each
 * time a ViewPresenter is requested.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val lockoutPresenterModule = DI.Module("lockoutPresenterModule") {
    bind<ViewPresenter>() with provider {
        LockoutPresenter(instance())
    }
}
