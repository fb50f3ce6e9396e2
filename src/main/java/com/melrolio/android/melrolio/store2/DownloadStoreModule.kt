/*
 * Binds DownloadProgressStore as the singleton DownloadTracker, with its event bus taken from the
 * container.
 */
package com.melrolio.android.melrolio.store2

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

object DownloadStoreModule {

    val module = DI.Module("downloadRequestStoreModule") {
        bind<DownloadTracker>() with singleton { DownloadProgressStore(instance()) }

    }

}
