/*
 * Binds DownloadCache to a disk cache in the "CACHE_DISK_FILE" directory, building a new instance
 * on each lookup.
 */
package com.melrolio.android.melrolio.managers.download

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val downloadManagerModule = DI.Module("downloadManagerModule") {
    bind<DownloadCache>() with provider {
        DiskDownloadCache(instance("CACHE_DISK_FILE"), instance())
    }
}
