/*
 * Registers a Kodein module that builds UnsupportedTasksFunctionalityProvider from an injected
 * dependency.
 */
package com.melrolio.android.melrolio.ui.widget.browse.unsupportedtasks

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Binds a new [UnsupportedTasksFunctionalityProvider] for every request.
 */
internal val unsupportedTasksModule = DI.Module("unsupportedTasksFunctionalityProviderModule") {
    bind<UnsupportedTasksFunctionalityProvider>() with provider {
        // The argument is found in the container by the inferred constructor parameter type.
        UnsupportedTasksFunctionalityProvider(instance())
    }
}
