/*
 * Kodein module with a provider binding, so each lookup of BrowseToolbarPresenter builds a new
 * BrowseToolbarPresenterImpl.
 */
package com.melrolio.android.melrolio.ui.widget.browse.search

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider

object BrowseToolbarPresenterModule {

    val module = DI.Module("browseToolbarPresenterModule") {
        bind<BrowseToolbarPresenter>() with provider {
            BrowseToolbarPresenterImpl()
        }
    }
}
