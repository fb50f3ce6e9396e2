/*
 * Registers a Kodein module that builds a SuggestionDataProvider from a SearchDataProviderConfig,
 * taking both repositories from the enclosing container and wiring in a processor chain.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

import com.melrolio.android.melrolio.encryption.SearchRepository
import com.melrolio.android.melrolio.encryption.SuggestionRepository
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.CcmpItemProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.FolderDeleteProcessor
import com.melrolio.android.melrolio.ui.widget.browse.provider.process.and
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val searchSuggestionModule = DI.Module("searchWithSuggestionDataProviderModule") {
    // Factory binding, so each config passed in yields a new provider; the trailing lambda
    // receives that provider so FolderDeleteProcessor can refer back to it before being chained
    // with CcmpItemProcessor via `and`.
    bind<SuggestionDataProvider>() with factory { config: SearchDataProviderConfig ->
        SuggestionDataProvider(
                instance<SuggestionRepository>(),
                instance<SearchRepository>(),
                config
        ) { provider ->
            FolderDeleteProcessor(provider) and CcmpItemProcessor()
        }
    }
}
