/*
 * Provides one shared AuthenticationStore per DI container, reachable only through the
 * MutableValueStore<AuthenticationState> binding. getAuthenticationStoreModule hands out the
 * module for import.
 */
package com.melrolio.android.melrolio.store

import com.melrolio.android.melrolio.auth.AuthenticationState
import com.melrolio.android.melrolio.store2.MutableValueStore
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

private val authenticationStoreModule = DI.Module("authenticationStoreModule") {
    // The singleton scope builds the store on the first request and reuses that instance
    // afterwards.
    bind<MutableValueStore<AuthenticationState>>() with singleton {
        // Subject seeded with a default authentication state
        AuthenticationStore(io.reactivex.subjects.BehaviorSubject.createDefault<AuthenticationState>(AuthenticationState()))
    }
}

fun getAuthenticationStoreModule(): DI.Module {
    return authenticationStoreModule
}
