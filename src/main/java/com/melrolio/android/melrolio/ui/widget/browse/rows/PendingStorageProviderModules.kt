/*
 * Kodein module that supplies the pending storage provider row presenter, building it on the
 * browse action event bus taken from the enclosing container.
 */
package com.melrolio.android.melrolio.ui.widget.browse.rows

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val pendingStorageProviderRowPresenterModule: DI.Module = DI.Module(name = "pendingStorageProviderRowPresenterModule") {
    // A provider binding, not a singleton, so each lookup builds a new presenter.
    bind<PendingStorageProviderRowPresenter>() with provider {
        val browseEventBus = instance<EventBus<BrowseAction>>()
        return@provider PendingStorageProviderPresenterImpl(
            browseEventBus
        )
    }
}
