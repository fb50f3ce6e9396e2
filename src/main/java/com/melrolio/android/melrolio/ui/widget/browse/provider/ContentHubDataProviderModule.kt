/*
 * Registers a Kodein factory, so each lookup with a ContentHubConfig builds a new
 * StorageBrowseProvider whose other three dependencies come from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val contentHubDataProviderModule = DI.Module("contentHubDataProvider") {
    bind<StorageBrowseProvider>() with factory { config: ContentHubConfig ->
        StorageBrowseProvider(instance(), instance(), instance(), config)
    }
}
