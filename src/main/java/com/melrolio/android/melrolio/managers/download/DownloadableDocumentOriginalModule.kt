/*
 * Registers a factory that builds a DocumentRevisionDownload for each revision passed in. It
 * injects a function from tag to DownloadAPI, the "CACHE_DISK_FILE" directory and the default disk
 * space checker and tracker bindings.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.api.DownloadAPI
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val downloadableDocumentOriginalModule = DI.Module("downloadableDocumentOriginalModule") {
    // Binds with factory, so every lookup with a revision builds a new task.
    bind<DocumentRevisionDownload>() with factory { documentRevision: DocumentRevision ->
        DocumentRevisionDownload(
            documentRevision,
            factory<String, DownloadAPI>(),
            instance("CACHE_DISK_FILE"),
            instance(),
            instance()
        )
    }
}
