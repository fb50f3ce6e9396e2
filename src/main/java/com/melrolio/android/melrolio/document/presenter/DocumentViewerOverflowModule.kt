/*
 * Registers a Kodein module that builds a new DocumentViewerOverflowPresenterImpl on each request,
 * filling its three constructor arguments from the container.
 */
package com.melrolio.android.melrolio.document.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val overflowModule = DI.Module("documentViewerOverflowPresenterModule") {
    bind<DocumentViewerOverflowPresenter>() with provider {
        DocumentViewerOverflowPresenterImpl(instance(), instance(), instance())
    }
}
