/*
 * Wires AddProviderPresenter into Kodein DI and exposes that module through an object for callers
 * that fetch it with getModule().
 */
package com.melrolio.android.melrolio.contenthub.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val contentHubAddProviderPresenterModule = DI.Module("contentHubAddProviderPresenterModule") {
    // The provider binding builds a new AddProviderPresenterImpl on each retrieval, and instance()
    // needs a StorageProviderManager binding in the same container.
    bind<AddProviderPresenter>() with provider {
        AddProviderPresenterImpl(instance())
    }
}

/** What the add-provider screen imports: the module above. */
object AddProviderPresenterModule {
    fun getModule() = contentHubAddProviderPresenterModule
}
