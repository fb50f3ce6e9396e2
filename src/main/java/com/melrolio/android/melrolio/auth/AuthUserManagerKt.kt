/*
 * Registers a Kodein provider that builds a new AuthRepositoryImpl on each lookup, with its second
 * dependency tagged USER_API; an AuthUser counts as valid only when its guid is non-blank.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val authUserManagerModule = DI.Module("authUserManagerModule") {
    bind<AuthRepository>() with provider {
        AuthRepositoryImpl(instance(), instance(tag = "USER_API"), instance(), instance())
    }
}

val AuthUser.isValid: Boolean get() = !guid.isBlank()
