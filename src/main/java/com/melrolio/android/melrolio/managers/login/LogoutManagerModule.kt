/*
 * Tells the container how to build a LogoutManager: a new LogoutManagerImpl on each lookup, wired
 * from existing bindings.
 */
package com.melrolio.android.melrolio.managers.login

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val logoutManagerModule = DI.Module(name = "logoutManagerModule") {
    // userAPI is the only dependency resolved by tag, so a binding tagged USER_API must exist in
    // the same container.
    bind<LogoutManager>() with provider {
        LogoutManagerImpl(
            analyticsLogin = instance(),
            authenticationManager = instance(),
            auth0EventAPI = instance(),
            navigableDataProviderStore = instance(),
            settingsManager = instance(),
            userAPI = instance(tag = "USER_API")
        )
    }
}
