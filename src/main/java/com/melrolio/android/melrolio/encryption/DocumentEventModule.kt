/*
 * Tells Kodein to build each requested DisposableBinder as a DocumentChangeBinder fed by the
 * container's DocumentEvent bus and NavMapRegistry.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val documentEventModule = DI.Module(name = "documentEventChangeRequestManagerModule") {

    // Provider, not singleton: every retrieval builds a fresh binder.
    bind<DisposableBinder>() with provider {
        DocumentChangeBinder(
                documentEventBus = instance<EventBus<DocumentEvent>>(),
                navigableDataProviderStore = instance<NavMapRegistry>())
    }
}
