/*
 * Registers FavoritesManager with a provider binding, so each lookup builds a new instance from
 * three injected dependencies.
 */
package com.melrolio.android.melrolio.encryption

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val favoritesManagerModule = DI.Module("favoritesManagerModule") {
    bind<FavoritesManager>() with provider {
        FavoritesManagerImpl(
            instance(),
            instance(),
            instance()
        )
    }
}
