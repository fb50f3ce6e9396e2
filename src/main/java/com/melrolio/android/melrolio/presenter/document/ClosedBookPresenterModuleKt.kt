/*
 * Registers the closed-book presenter binding with Kodein dependency injection.
 */
package com.melrolio.android.melrolio.presenter.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val closedBookPresenterModule = DI.Module("closedBookPresenterModule") {
    // A provider binding builds a new ClosedBookPresenterImpl on every retrieval, injecting the
    // repository.
    bind<ClosedBookPresenter>() with provider { ClosedBookPresenterImpl(instance()) }
}
