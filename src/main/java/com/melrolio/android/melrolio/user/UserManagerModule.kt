/*
 * Registers a Kodein module that creates a new UserRepositoryImpl on every request, resolving most
 * arguments by type and two by the USER_API and NULLABLE_USER_API tags.
 */
package com.melrolio.android.melrolio.user

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

private val module = DI.Module(
    "userManagerModule",
    init = {
        bind<UserRepository>() with provider {
            UserRepositoryImpl(
                instance(),
                instance(),
                instance(),
                instance(),
                instance("USER_API"),
                instance("NULLABLE_USER_API"),
                instance(),
                instance(),
                instance()
            )
        }
    }
)

fun getModule() = module
