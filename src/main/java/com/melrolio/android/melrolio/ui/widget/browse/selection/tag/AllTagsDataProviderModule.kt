/*
 * Registers a Kodein factory that builds a new AllTagsDataProvider for each title passed in, with
 * the SearchRepository taken from the container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

val allTagsDataProviderModule = DI.Module("allTagsDataProviderModule") {

    bind<AllTagsDataProvider>() with factory { title: String ->
        AllTagsDataProvider(instance(), title)
    }
}
