/*
 * Registers one ApiBuilderImpl as the Kodein singleton for ApiBuilder, resolving each constructor
 * argument from the container. All but gson and progressBus are looked up by tag, so those tagged
 * bindings must exist.
 */
@file:JvmName("ApiBuilderKt")

package com.melrolio.android.melrolio.api

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val apiBuilderModule = DI.Module("apiBuilderModule") {
    bind<ApiBuilder>() with singleton {
        ApiBuilderImpl(
                gson = instance(),
                gsonNullSerialized = instance("JSON_NULL_SERIALIZED"),
                progressBus = instance(),
                httpClient = instance("OK_HTTP_CLIENT_DEFAULT_AUTH"),
                httpClientLogged = instance("OK_HTTP_CLIENT_LOGGED"),
                httpClientClientAuth = instance("OK_HTTP_CLIENT_CLIENT_AUTH"),
                defaultUrl = instance<String>("POWER_DMS_API_URL")
        )
    }
}
