/*
 * Declares a Kodein module that builds a TagSelectionProvider for each selected-tags subject it is
 * given. The module takes its title and both section headers from string resources, and it gets
 * its AllTagsDataProvider from a String-keyed factory in the container, which includes
 * allTagsDataProviderModule.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import android.content.res.Resources
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.widget.browse.BrowseViewItem
import io.reactivex.subjects.Subject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance

private const val TAGS_FUNCTIONALITY_PROVIDER_MODULE = "tagsFunctionalityProviderModule"

val tagsDiModule: DI.Module = DI.Module(TAGS_FUNCTIONALITY_PROVIDER_MODULE) {
    import(allTagsDataProviderModule)

    // This is a factory binding, so each call with a subject creates a new provider. The caller
    // keeps ownership of the subject that carries the selected set.
    bind<TagSelectionProvider>() with factory { selectedTagsSubject: Subject<Set<BrowseViewItem<*>>> ->
        val resources = instance<Resources>()
        // The localized header for the all-tags section is passed as the String argument of the
        // AllTagsDataProvider factory.
        val allTagsDataProvider = factory<String, AllTagsDataProvider>()(resources.getString(R.string.ccmp_object_selection_header_tags_all))
        val title = resources.getString(R.string.ccmp_object_selection_title_tags)
        val selectedTitle = resources.getString(R.string.ccmp_object_selection_header_tags_selected)
        TagSelectionProvider(
            selectedTagsSubject,
            allTagsDataProvider,
            title,
            selectedTitle,
        )
    }
}
