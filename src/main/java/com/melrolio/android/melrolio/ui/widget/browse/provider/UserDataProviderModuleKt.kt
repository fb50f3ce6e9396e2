/*
 * Registers a Kodein factory that creates a UserDataProvider for each UserDataProviderConfig, with
 * the search manager taken from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.provider.process.ObjectChangeHandler
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val userDataProviderModule = DI.Module("userDataProviderModule") {
    // Each lookup gets a new ObjectChangeHandler passed in directly, not a factory that receives
    // the provider.
    bind<UserDataProvider>()  with factory { config: UserDataProviderConfig ->
        UserDataProvider(
            searchManager = instance(),
            config = config,
            providerProcessor = ObjectChangeHandler()
        )
    }
}
