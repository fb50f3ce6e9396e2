/*
 * Registers StorageProviderManagerImpl as a Kodein singleton, built from an untagged
 * StorageProviderAPI and the AuthenticationAPI bound under the HUB_PROVIDER_AUTH tag.
 */
@file:JvmName("StorageProviderModule")

package com.melrolio.android.melrolio.hubmanagers

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Kodein module for a StorageProviderManager.
 */
val storageProviderManagerModule = DI.Module(
    name = "storageProviderManagerModule",
    init = {
        bind<StorageProviderManager>() with singleton {
            StorageProviderManagerImpl(instance(), instance("HUB_PROVIDER_AUTH"))
        }
    }
)
