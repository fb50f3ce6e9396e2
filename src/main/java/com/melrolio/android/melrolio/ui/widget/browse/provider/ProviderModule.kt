/*
 * Gathers the browse providers' DI modules into a single module. Because allowSilentOverride is
 * false, two imported modules that bind the same type without declaring an override make Kodein
 * fail when the container is built.
 */
package com.melrolio.android.melrolio.ui.widget.browse.provider

import com.melrolio.android.melrolio.ui.widget.browse.request.search.searchDataProviderModule
import com.melrolio.android.melrolio.ui.widget.browse.request.search.searchDataProviderModule2
import com.melrolio.android.melrolio.ui.widget.browse.request.search.searchSuggestionModule
import org.kodein.di.DI

val providerModule = DI.Module(name = "providerModule", allowSilentOverride = false) {
    import(documentDataProviderModule)
    import(favoritesDataProviderModule)
    import(searchDataProviderModule2)
    import(searchDataProviderModule)
    import(searchSuggestionModule)
    import(tagDataProviderModule)
    import(tasksDataProviderModule)
    import(contentHubDataProviderModule)
    import(userDataProviderModule)
    import(unsupportedTasksProviderModule)
}
