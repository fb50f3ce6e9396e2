/*
 * Registers a Kodein binding that builds a new LockoutManagerImpl from injected stores and API
 * each time a LockoutManager is requested.
 */
package com.melrolio.android.melrolio.managers.lockout

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val lockoutManagerModule = DI.Module(
    name = "lockoutManagerModule"
) {
    bind<LockoutManager>() with provider {
        LockoutManagerImpl(
            buildConfigStore = instance(),
            lockoutAPI = instance(),
            lockoutStore = instance()
        )
    }
}
