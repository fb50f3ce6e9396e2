/*
 * Builds Retrofit instances whose interfaces become RxJava2 services, choosing among injected Gson
 * setups and OkHttp clients. Two private builders set the base URL, the Gson converter and the
 * async call adapter on the plain client. Each public method then copies that Retrofit with
 * newBuilder() and swaps in another client, so the converter choice stays while the client
 * changes. The tagged variant derives a fresh client on every call from the plain one and adds a
 * progress interceptor built with the bus and the tag.
 */
package com.melrolio.android.melrolio.api

import com.google.gson.Gson
import com.melrolio.android.melrolio.api.progress.ProgressInterceptor
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DownloadProgressEvent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

internal class ApiBuilderImpl(private val progressBus: EventBus<DownloadProgressEvent>,
                              private val gson: Gson,
                              private val gsonNullSerialized: Gson,
                              private val httpClient: OkHttpClient,
                              private val httpClientLogged: OkHttpClient,
                              private val httpClientClientAuth: OkHttpClient,
                              override val defaultUrl: String) : ApiBuilder {

    /**
     * Each call builds a new Retrofit on defaultUrl with the logged client before creating the
     * service proxy.
     */
    override fun <T> build(service: Class<T>): T =
            buildLoggedRetrofit(defaultUrl).create(service)

    /**
     * Differs from buildRetrofit only in using gsonNullSerialized. createAsync makes calls go
     * through OkHttp's async enqueue instead of blocking the subscriber.
     */
    private fun buildNullableRetrofit(url: String): Retrofit {
        return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gsonNullSerialized))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(httpClient)
                .build()
    }

    private fun buildRetrofit(url: String): Retrofit {
        return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(httpClient)
                .build()
    }

    /**
     * newBuilder shares httpClient's connection pool and dispatcher, so each tagged client adds
     * its interceptor without opening separate connections.
     */
    private fun createHttpClientWithTag(tag: String): OkHttpClient {
        return httpClient.newBuilder()
                .addInterceptor(ProgressInterceptor(progressBus, tag))
                .build()
    }

    override fun buildLoggedAndNullableRetrofit(url: String): Retrofit {
        return buildNullableRetrofit(url)
                .newBuilder()
                .client(httpClientLogged)
                .build()
    }

    override fun buildLoggedRetrofit(url: String): Retrofit {
        return buildRetrofit(url)
                .newBuilder()
                .client(httpClientLogged)
                .build()
    }

    override fun buildRetrofitWithClientAuth(url: String): Retrofit {
        return buildRetrofit(url)
                .newBuilder()
                .client(httpClientClientAuth)
                .build()
    }

    override fun buildRetrofitWithTag(url: String, tag: String): Retrofit {
        val result = buildRetrofit(url)
                .newBuilder()
                .client(createHttpClientWithTag(tag))
                .build()
        com.toxicbakery.logging.Arbor.d("Created tagged retrofit instance for %s", tag)
        return result
    }

}
