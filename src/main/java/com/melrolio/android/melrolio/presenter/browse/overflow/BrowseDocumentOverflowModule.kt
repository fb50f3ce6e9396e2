/*
 * Registers a Kodein provider, so each request for BrowseDocumentOverflowContract builds a new
 * BrowseDocumentOverflowPresenter whose four constructor parameters are filled from other bindings
 * by type.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Provide a Kodein module for binding the presenter implementation.
 */
val browseDocumentOverflowPresenterModule = DI.Module("browseDocumentOverflowPresenterModule") {
    bind<BrowseDocumentOverflowContract>() with provider {
        BrowseDocumentOverflowPresenter(
            instance(),
            instance(),
            instance(),
            instance()
        )
    }
}
