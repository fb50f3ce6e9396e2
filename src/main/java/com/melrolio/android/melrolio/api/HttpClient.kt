/*
 * Builds the app's OkHttp clients as Kodein singletons. A base client carries certificate pinning,
 * timeouts, a shared connection pool and four application interceptors. The three tagged clients
 * are derived from it with newBuilder, which keeps the base settings and interceptors and appends
 * the new interceptors after them. The logged variants send OkHttp log lines to an Arbor branch.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.api.interceptor.AuthenticationInterceptor
import com.melrolio.android.melrolio.api.interceptor.DateTimeHeaderInterceptor
import com.melrolio.android.melrolio.api.interceptor.UnauthorizedInterceptor
import com.melrolio.android.melrolio.api.interceptor.UserAgentInterceptor
import com.melrolio.android.melrolio.api.network.TaggedDelegatingSocketFactory
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.toxicbakery.logging.Arbor
import okhttp3.CertificatePinner
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory

const val OK_HTTP_CLIENT_DEFAULT_AUTH = "OK_HTTP_CLIENT_DEFAULT_AUTH"
const val OK_HTTP_CLIENT_CLIENT_AUTH = "OK_HTTP_CLIENT_CLIENT_AUTH"
const val OK_HTTP_CLIENT_LOGGED = "OK_HTTP_CLIENT_LOGGED"

/**
 * Passed to the tagging socket factory so that debug builds mark this client's sockets with one
 * fixed tag.
 */
private const val TRAFFIC_STATS_TAG = 0x50444D53
private const val MAX_THREADS = 5
private const val KEEP_ALIVE_MINUTES = 5L
private const val DEFAULT_TIMEOUT = 30L

val httpClientModule = DI.Module("httpClientModule") {

    bind<HttpLoggingInterceptor>() with singleton {
        HttpLoggingInterceptor(
            object : HttpLoggingInterceptor.Logger {
                val branch = Arbor.tag("OkHttp")

                override fun log(message: String) {
                    branch.d(message)
                }
            }
        ).apply {
            // Verbosity comes from the Level bound elsewhere in the container, so resolving this
            // interceptor fails without that binding.
            level = instance<HttpLoggingInterceptor.Level>()
        }
    }

    bind<ConnectionPool>() with singleton {
        // Keeps up to five idle connections, each dropped after five unused minutes; every client
        // here shares this pool.
        ConnectionPool(MAX_THREADS, KEEP_ALIVE_MINUTES, TimeUnit.MINUTES)
    }

    bind<OkHttpClient>() with singleton {
        val buildConfig: BuildConfig = instance<BuildConfigStore>().buildConfig

        val primaryPin = "sha256/flIxqfPLotNxEk7CcAIqwbt61vgO2erMvlptF9Ik3/M="
        val secondaryPin = "sha256/ksewhKHC/LPzf2KzC1oEzZqN8grfAqWRL4tSQt3AgfU="

        // Release builds pin only the first wildcard host and leave the alternate host unpinned;
        // debug builds pin that host to the second hash.
        val certificatePinner = CertificatePinner.Builder()
            .add("*.docportal.example", primaryPin)
            .apply {
                if (buildConfig.isDebug) {
                    add("*.docportal-alt.example", secondaryPin)
                }
            }
            .build()

        OkHttpClient.Builder().apply {
            if (buildConfig.isDebug) {
                socketFactory(TaggedDelegatingSocketFactory(SocketFactory.getDefault(), TRAFFIC_STATS_TAG))
            }
            certificatePinner(certificatePinner)
            // Application interceptors run in the order they are added, so the date header is
            // handled before authentication and the user agent runs last.
            addInterceptor(instance<DateTimeHeaderInterceptor>())
            addInterceptor(instance<AuthenticationInterceptor>())
            addInterceptor(instance<UnauthorizedInterceptor>())
            addInterceptor(instance<UserAgentInterceptor>())
            // Connect, read and write each wait at most 30 seconds.
            connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            connectionPool(instance<ConnectionPool>())
        }.build()
    }

    bind<OkHttpClient>(tag = OK_HTTP_CLIENT_DEFAULT_AUTH) with singleton {
        instance<OkHttpClient>().newBuilder()
            .addInterceptor(instance<AuthenticationInterceptor>())
            .addInterceptor(instance<UserAgentInterceptor>())
            .build()
    }

    bind<OkHttpClient>(tag = OK_HTTP_CLIENT_LOGGED) with singleton {
        instance<OkHttpClient>(tag = OK_HTTP_CLIENT_DEFAULT_AUTH).newBuilder()
            .addInterceptor(instance<HttpLoggingInterceptor>())
            .addInterceptor(instance<UserAgentInterceptor>())
            .build()
    }

    bind<OkHttpClient>(tag = OK_HTTP_CLIENT_CLIENT_AUTH) with singleton {
        // Uses the authentication interceptor bound under the "CLIENT_AUTH" tag rather than the
        // untagged one, and adds logging.
        instance<OkHttpClient>().newBuilder()
            .addInterceptor(instance<AuthenticationInterceptor>(tag = "CLIENT_AUTH"))
            .addInterceptor(instance<HttpLoggingInterceptor>())
            .addInterceptor(instance<UserAgentInterceptor>())
            .build()
    }
}
