/*
 * Binds the HTTP logging level according to whether the build is a debug build.
 */
package com.melrolio.android.melrolio.store2

import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.DI.Module
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * The connection settings that follow the build: how much of each HTTP exchange is logged
 * (everything in debug builds, nothing otherwise).
 */
val connectionSettingsStoreModule = Module(name = "connectionSettingsStoreModule") {
    // As a singleton, the level is decided once per container. BODY logs the headers and bodies of
    // requests and responses.
    bind<HttpLoggingInterceptor.Level>() with singleton {
        if (instance<BuildConfigStore>().buildConfig.isDebug) HttpLoggingInterceptor.Level.BODY
        else HttpLoggingInterceptor.Level.NONE
    }
}
