/*
 * Registers DisconnectProviderPresenter with Kodein DI, backed by DisconnectProviderPresenterImpl.
 */
package com.melrolio.android.melrolio.contenthub.presenter

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val contentHubDisconnectProviderPresenterModule = DI.Module("contentHubDisconnectProviderPresenterModule") {
    // Each retrieval builds a new instance, and instance() resolves the StorageProviderManager
    // binding.
    bind<DisconnectProviderPresenter>() with provider {
        DisconnectProviderPresenterImpl(instance())
    }
}
