/*
 * Kodein module with two singleton AuthenticationInterceptor bindings: the untagged one calls
 * AuthHeaderHelper.affixAuth, and the CLIENT_AUTH one calls affixClient; both get their helper
 * from the container.
 */
@file:JvmName("AuthenticationInterceptorKt")

package com.melrolio.android.melrolio.api.interceptor

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

const val CLIENT_AUTH = "CLIENT_AUTH"

/**
 * Kodein module for creating instances of [AuthenticationInterceptor]
 */
val authenticationInterceptorModule = DI.Module("authenticationInterceptorModule") {
    bind<AuthenticationInterceptor>() with singleton {
        AuthenticationInterceptorImpl(authHeaderHelper = instance())
    }
    // Injection must ask for this tag to get the client variant over the default.
    bind<AuthenticationInterceptor>(CLIENT_AUTH) with singleton {
        HubProviderAuthenticationInterceptorImpl(authHeaderHelper = instance())
    }
}
