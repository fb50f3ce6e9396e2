/*
 * Registers a DI module that pulls in the bindings of tagsDiModule and binds TagSelectionView to a
 * TagSelectionPresenterImpl built from the container's browse event bus, DocumentRepository and
 * TagRepository.
 */
package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.encryption.TagRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction as BrowseEvent
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * DI module that binds the [TagSelectionPresenter] implementation for the tag selection view.
 */
val tagSelectionModule = DI.Module("tagSelectionViewPresenterModule") {
    import(tagsDiModule)

    // A provider binding builds a new presenter, with its own subscriptions and subject, on every
    // lookup.
    bind<TagSelectionView>() with provider {
        TagSelectionPresenterImpl(
            instance<EventBus<BrowseEvent>>(),
            instance<DocumentRepository>(),
            instance<TagRepository>()
        )
    }
}
