/*
 * Registers a Kodein factory that builds a FavoritesBrowseProvider from the title passed at
 * lookup, with the favorites manager taken from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.provider.process.CcmpItemProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.FavoriteProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.and
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val favoritesDataProviderModule = DI.Module("favoritesDataProviderModule") {
    // Each provider gets its own chain: a FavoriteProcessor bound to that provider, joined with a
    // new CcmpItemProcessor.
    bind<FavoritesBrowseProvider>() with factory { title: String ->
        FavoritesBrowseProvider(favoriteManager = instance(), title = title, processorFactory = { provider ->
            FavoriteProcessor(provider) and CcmpItemProcessor()
        })
    }
}
