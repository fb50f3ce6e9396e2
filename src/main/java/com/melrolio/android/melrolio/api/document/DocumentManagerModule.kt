/*
 * Registers the DocumentRepository binding, built as DocumentRepository2 from injected
 * dependencies.
 */
package com.melrolio.android.melrolio.api.document

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentManagerModule = DI.Module("documentManagerModule") {
    // A provider binding builds a new repository on every lookup; only the first argument is
    // chosen by the "CACHE_DISK_FILE" tag, the rest by type.
    bind<DocumentRepository>() with provider {
        DocumentRepository2(
            instance(tag = "CACHE_DISK_FILE"),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance()
        )
    }
}
