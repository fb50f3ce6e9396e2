/*
 * Registers a Kodein factory that builds a new SearchDataProvider for each config and takes its
 * SearchRepository from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val searchDataProviderModule2 = DI.Module(name = "searchDataProviderModule") {
    bind<SearchDataProvider>() with factory { config: SearchDataProviderConfig ->
        SearchDataProvider(instance(), config)
    }
}
