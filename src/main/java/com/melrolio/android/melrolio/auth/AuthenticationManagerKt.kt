/*
 * Registers a Kodein provider that creates a new AuthenticationManagerImpl per lookup from the
 * injected store and settings, keeping the 180-second default timeout.
 */
package com.melrolio.android.melrolio.auth

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val authenticationManagerModule = DI.Module("authenticationManagerModule") {

    bind<AuthenticationManager>() with provider {
        AuthenticationManagerImpl(authenticationStore = instance(), settingsManager = instance())
    }
}
