/*
 * Registers the AuthUser store as a Kodein singleton, so injections of MutableValueStore<AuthUser>
 * within one container share a single subject.
 */
package com.melrolio.android.melrolio.store

import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.melrolio.android.melrolio.store2.MutableValueStore
import io.reactivex.subjects.BehaviorSubject
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

private val authUserStoreModule = DI.Module("authUserStoreModule") {
    // Seeding with a default AuthUser lets value return immediately, before any result arrives.
    bind<MutableValueStore<AuthUser>>() with singleton { AuthUserStore(BehaviorSubject.createDefault(AuthUser())) }
}

fun getAuthUserStoreModule(): DI.Module {
    return authUserStoreModule
}
