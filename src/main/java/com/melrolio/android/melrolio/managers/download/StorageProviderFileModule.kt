/*
 * Registers a DI factory that turns a ProviderDownloadRequest into a StorageProviderDownloadTask,
 * taking provider id and container from the request and resolving the "CACHE_DISK_FILE" file and
 * other dependencies from the container.
 */
package com.melrolio.android.melrolio.managers.download

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val storageProviderFileModule = DI.Module("downloadableStorageProviderFileModule") {
    bind<StorageProviderDownloadTask>() with factory { input: ProviderDownloadRequest ->
        StorageProviderDownloadTask(
            input.providerId,
            input.container,
            factory(),
            instance("CACHE_DISK_FILE"),
            instance(),
            instance()
        )
    }
}
