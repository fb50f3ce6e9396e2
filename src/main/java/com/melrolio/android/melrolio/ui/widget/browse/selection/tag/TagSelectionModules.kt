package com.melrolio.android.melrolio.ui.widget.browse.selection.tag

import com.melrolio.android.melrolio.encryption.TagRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.bus.event.BrowseEvent
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * DI module that binds the [TagSelectionPresenter] implementation for the tag selection view.
 */
val module = DI.Module("tagSelectionViewPresenterModule") {
    import(tagsModule)

    // A provider builds a new presenter for each lookup, so each view gets its own subscriptions
    // and action subject.
    bind<TagSelectionPresenter>() with provider {
        TagSelectionPresenterImpl(
            instance<EventBus<BrowseEvent>>(),
            instance<DocumentRepository>(),
            instance<TagRepository>()
        )
    }
}
