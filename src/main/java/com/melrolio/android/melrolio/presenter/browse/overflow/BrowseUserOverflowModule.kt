/*
 * Registers a Kodein provider binding, so each request for BrowseUserOverflowPresenter builds a
 * new BrowseUserOverflowPresenterImpl.
 */
package com.melrolio.android.melrolio.presenter.browse.overflow

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val browseUserOverflowPresenterModule =
    DI.Module("browseUserOverflowPresenterModule") {
        bind<BrowseUserOverflowPresenter>() with provider {
            // Kodein resolves each of the six instance() calls by the type of the matching
            // constructor parameter, in order.
            BrowseUserOverflowPresenterImpl(
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
                instance(),
            )
        }
    }
