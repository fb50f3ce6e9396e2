/*
 * Registers a Kodein module that builds a new Auth0AuthorizeUrlBuilder on every request for
 * AuthorizeUrlBuilder, using the untagged ConfigProvider plus the bindings tagged AUTH_0_URL and
 * AUTH_0_REDIRECT_URL.
 */
package com.melrolio.android.melrolio.auth

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

private val auth0Module = DI.Module(
    "auth0ManagerModule",
    init = {
        bind<AuthorizeUrlBuilder>() with provider {
            Auth0AuthorizeUrlBuilder(
                instance(),
                instance("AUTH_0_URL"),
                instance("AUTH_0_REDIRECT_URL")
            )
        }
    }
)

fun getModule() = auth0Module
