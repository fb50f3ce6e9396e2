/*
 * Registers a DI factory that builds a DocumentRevisionDisplayDownload for each DocumentRevision
 * passed in, resolving its other constructor arguments from the container, including the file
 * bound under the "CACHE_DISK_FILE" tag.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val downloadableDocumentRevisionModule = DI.Module("downloadableDocumentRevisionModule") {
    bind<DocumentRevisionDisplayDownload>() with factory { documentRevision: DocumentRevision ->
        DocumentRevisionDisplayDownload(
            documentRevision,
            factory(),
            instance("CACHE_DISK_FILE"),
            instance(),
            instance()
        )
    }
}
