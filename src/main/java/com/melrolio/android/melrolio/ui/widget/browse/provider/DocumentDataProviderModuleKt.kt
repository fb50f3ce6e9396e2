/*
 * Registers a Kodein factory that builds a new DocumentDataProvider for each
 * DocumentDataProviderConfig passed at lookup. The folder manager, search manager and browse event
 * bus come from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.provider.process.CcmpItemProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.FolderDeleteProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.and
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val documentDataProviderModule = DI.Module("documentDataProviderModule") {
    // The processor lambda is handed the provider under construction, so FolderDeleteProcessor is
    // tied to that same instance. It is then joined with a fresh CcmpItemProcessor through the
    // `and` infix.
    bind<DocumentDataProvider>()  with factory { documentDataProviderConfig: DocumentDataProviderConfig ->
        DocumentDataProvider(
            folderManager = instance(),
            searchManager = instance(),
            config = documentDataProviderConfig,
            processorFactory = { provider ->
                FolderDeleteProcessor(provider) and CcmpItemProcessor()
            },
            browseEventBus = instance()
        )
    }
}
