package com.melrolio.android.melrolio.encryption

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Provider binding: each TagRepository lookup builds a new implementation with one injected
 * dependency.
 */
val tagManagerModule = DI.Module("tagManagerModule") {
    bind<TagRepository>() with provider {
        TagRepositoryImpl(instance())
    }
}
