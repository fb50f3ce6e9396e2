/*
 * Runs real OkHttp clients built from the app's interceptors and DI modules against an in-process
 * HttpServer. The server records each request's headers and answers every path with the same
 * 100000-byte body. Each test reads the records by index, so the order of its calls is the order
 * of the records. Each instance binds a free port and stops after its test.
 */
package com.melrolio.android.melrolio.api

import com.google.gson.Gson
import android.content.Context
import com.melrolio.android.melrolio.api.interceptor.AuthenticationInterceptor
import com.melrolio.android.melrolio.api.interceptor.CLIENT_AUTH
import com.melrolio.android.melrolio.api.interceptor.DateTimeHeaderInterceptor
import com.melrolio.android.melrolio.api.interceptor.authenticationInterceptorModule
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.auth.authenticationManagerModule
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.encryption.settings.settingsModule
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.TokenType
import com.melrolio.android.melrolio.store.getAuthenticationStoreModule
import okhttp3.Credentials
import org.robolectric.RuntimeEnvironment
import com.melrolio.android.melrolio.api.interceptor.UserAgentInterceptor
import com.melrolio.android.melrolio.api.interceptor.dateTimeInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.userAgentInterceptorModule
import com.melrolio.android.melrolio.browse.action.DownloadProgressEvent
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.sun.net.httpserver.HttpServer
import io.reactivex.subjects.ReplaySubject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

/**
 * The app's request pipeline against a local HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiClientTest {

    /**
     * Headers are recorded before the response is sent, so a finished call's headers are already
     * in the list.
     */
    private val requests = mutableListOf<com.sun.net.httpserver.Headers>()
    /**
     * 100000 bytes, each one the low 8 bits of its index.
     */
    private val body = ByteArray(100_000) { it.toByte() }
    /**
     * Port 0 lets the system pick a free port, which url reads back. A backlog of 0 takes the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestHeaders
            // The fixed length gives the response a Content-Length, which the progress test
            // compares against.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/api/"

    @After
    fun stop() = server.stop(0)

    @Test
    fun interceptorsSetAcceptOnlyWhenAbsentAndTheAppsUserAgent() {
        val di = DI {
            import(dateTimeInterceptorModule)
            import(userAgentInterceptorModule)
            // This version name is the one the User-Agent assertion expects.
            bind<BuildConfigStore>() with singleton { BuildConfigStore(BuildConfig(versionName = "9.8.7")) }
        }
        val dateTime: DateTimeHeaderInterceptor by di.instance()
        val userAgent: UserAgentInterceptor by di.instance()
        val client = OkHttpClient.Builder().addInterceptor(dateTime).addInterceptor(userAgent).build()

        client.newCall(Request.Builder().url(url + "plain").header("User-Agent", "other").build()).execute().close()
        client.newCall(Request.Builder().url(url + "pdf").header("Accept", "application/pdf").build()).execute().close()

        // The first call set no Accept, so the interceptor added the app's default. Its User-Agent
        // of other was replaced rather than added to, as the one-element list shows.
        assertEquals("application/vnd.melrolio.json.epoch+json,*/*;q=0.9", requests[0].getFirst("Accept"))
        assertEquals(listOf("Android-MelroLioMobile-9.8.7"), requests[0]["User-Agent"])
        // An Accept header the caller already set is kept as the only value.
        assertEquals(listOf("application/pdf"), requests[1]["Accept"])
    }

    @Test
    fun authorizationCarriesTheSessionTokenOrTheClientId() {
        val di = DI {
            bind<Context>() with singleton { RuntimeEnvironment.getApplication() }
            import(settingsModule)
            import(getAuthenticationStoreModule())
            import(authenticationManagerModule)
            import(authHeaderHelperModule)
            import(authenticationInterceptorModule)
        }
        // The untagged interceptor adds the user's session token, and the CLIENT_AUTH one adds
        // client credentials from the settings.
        val userAuth: AuthenticationInterceptor by di.instance()
        val clientAuth: AuthenticationInterceptor by di.instance(CLIENT_AUTH)
        val authenticationManager: AuthenticationManager by di.instance()
        val settings: SettingsStore by di.instance()
        val user = OkHttpClient.Builder().addInterceptor(userAuth).build()
        val client = OkHttpClient.Builder().addInterceptor(clientAuth).build()

        // Order matters here: the first request goes out before any token exists, the second after
        // setToken and the third after the client id is set.
        user.newCall(Request.Builder().url(url + "signed-out").build()).execute().close()
        authenticationManager.setToken(AuthToken(accessToken = "abc.def", tokenType = TokenType.BEARER))
        user.newCall(Request.Builder().url(url + "signed-in").build()).execute().close()
        settings.clientId = "mobile-app"
        client.newCall(Request.Builder().url(url + "hub").build()).execute().close()

        assertEquals(null, requests[0].getFirst("Authorization"))
        assertEquals("Bearer abc.def", requests[1].getFirst("Authorization"))
        // Basic credentials made of the client id and an empty password.
        assertEquals(Credentials.basic("mobile-app", ""), requests[2].getFirst("Authorization"))
    }

    @Test
    fun taggedDownloadPostsItsProgressUnderItsTag() {
        val events = ReplaySubject.create<DownloadProgressEvent>()
        val client = OkHttpClient()
        // The builder posts to an event bus over the replay subject, so every progress event is
        // kept for reading after the download.
        val builder = ApiBuilderImpl(EventBus(events), Gson(), Gson(), client, client, client, url)

        val download = builder.buildRetrofitWithTag(url, "revision-7").create(DownloadAPI::class.java)
        // blockingGet waits for the response, and reading the whole body drives the progress
        // events. use closes the body.
        val bytes = download.getDocumentRevisionFileOriginal("d1", "r1").blockingGet().use { it.bytes() }

        assertEquals(body.size, bytes.size)
        val seen = events.getValues(arrayOf<DownloadProgressEvent>()).toList()
        // Every event carries the tag and the full length, bytes read never decreases, and the
        // last event covers the whole body.
        assert(seen.all { it.tag == "revision-7" && it.contentLength == body.size.toLong() })
        assertEquals(body.size.toLong(), seen.last().bytesRead)
        assert(seen.zipWithNext().all { (a, b) -> a.bytesRead <= b.bytesRead })
    }
}
