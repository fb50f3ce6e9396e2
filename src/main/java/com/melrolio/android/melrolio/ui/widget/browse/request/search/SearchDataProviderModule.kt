/*
 * Wires the search source into Kodein, so callers get one built from a SearchConfig they pass in.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

import com.melrolio.android.melrolio.hubmanagers.StorageProviderManager
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * Defines the dependencies for searching content hub data providers.
 *
 */
internal val searchDataProviderModule = DI.Module("searchContentHubDataProvideModule") {
    // A factory builds a new source on each request and takes StorageProviderManager from the
    // container.
    bind<ContentHubSearchSource>() with factory { config: SearchConfig ->
        ContentHubSearchSource(
            storageProviderManager = instance<StorageProviderManager>(),
            config = config
        )
    }
}
