/*
 * Registers one shared RemoteConfigManager as the app's RemoteConfigUpdater, created on first
 * request.
 */
package com.melrolio.android.melrolio.util

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton
import org.kodein.di.with

val remoteConfigModule = DI.Module("remoteConfigModule") {
    bind<RemoteConfigUpdater>() with singleton { RemoteConfigManager() }
}
