package com.melrolio.android.melrolio.api

import com.google.gson.Gson
import com.melrolio.android.melrolio.api.interceptor.DateTimeHeaderInterceptor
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

    private val requests = mutableListOf<com.sun.net.httpserver.Headers>()
    private val body = ByteArray(100_000) { it.toByte() }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestHeaders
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
            bind<BuildConfigStore>() with singleton { BuildConfigStore(BuildConfig(versionName = "9.8.7")) }
        }
        val dateTime: DateTimeHeaderInterceptor by di.instance()
        val userAgent: UserAgentInterceptor by di.instance()
        val client = OkHttpClient.Builder().addInterceptor(dateTime).addInterceptor(userAgent).build()

        client.newCall(Request.Builder().url(url + "plain").header("User-Agent", "other").build()).execute().close()
        client.newCall(Request.Builder().url(url + "pdf").header("Accept", "application/pdf").build()).execute().close()

        assertEquals("application/vnd.melrolio.json.epoch+json,*/*;q=0.9", requests[0].getFirst("Accept"))
        assertEquals(listOf("Android-MelroLioMobile-9.8.7"), requests[0]["User-Agent"])
        assertEquals(listOf("application/pdf"), requests[1]["Accept"])
    }

    @Test
    fun taggedDownloadPostsItsProgressUnderItsTag() {
        val events = ReplaySubject.create<DownloadProgressEvent>()
        val client = OkHttpClient()
        val builder = ApiBuilderImpl(EventBus(events), Gson(), Gson(), client, client, client)

        val download = builder.buildRetrofitWithTag(url, "revision-7").create(DownloadAPI::class.java)
        val bytes = download.getDocumentRevisionFileOriginal("d1", "r1").blockingGet().use { it.bytes() }

        assertEquals(body.size, bytes.size)
        val seen = events.getValues(arrayOf<DownloadProgressEvent>()).toList()
        assert(seen.all { it.tag == "revision-7" && it.contentLength == body.size.toLong() })
        assertEquals(body.size.toLong(), seen.last().bytesRead)
        assert(seen.zipWithNext().all { (a, b) -> a.bytesRead <= b.bytesRead })
    }
}
