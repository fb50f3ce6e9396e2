/*
 * Registers a Kodein provider binding, so each SearchPresenter lookup builds a new
 * SearchPresenterImpl. Its search-term bus is the instance tagged "browseSearchEventBus".
 */
package com.melrolio.android.melrolio.ui.widget.browse.menu

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val presenterModule = DI.Module("searchViewPresenterModule") {
    bind<SearchPresenter>() with provider {
        SearchPresenterImpl (
            analyticsSearch = instance(),
            browseEventBus  = instance(),
            searchTermBus   = instance(tag = "browseSearchEventBus")
        )
    }
}
