/*
 * Registers a single shared BuildConfigStore with Kodein, built from the default BuildConfig
 * values.
 */
package com.melrolio.android.melrolio.store2

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

val buildConfigStoreModule = DI.Module("buildConfigStoreModule") {
    bind<BuildConfigStore>() with singleton { BuildConfigStore() }
}
