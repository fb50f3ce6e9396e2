/*
 * Kodein module that wires tag browsing to search-backed providers.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.encryption.SearchRepository
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val tagDataProviderModule = DI.Module(name = "tagDataProviderModule") {
    // Factory binding: each lookup passes a TagDataProviderConfig and gets a new
    // SearchDataProvider built with the container's SearchRepository.
    bind<SearchDataProvider>() with factory { config: TagDataProviderConfig ->
        SearchDataProvider(instance<SearchRepository>(), config)
    }
}
