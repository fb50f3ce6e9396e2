package com.melrolio.android.melrolio.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.models.app.generated.Stag
import com.melrolio.android.melrolio.models.authentication.AuthToken
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInServer
import java.net.URL

/**
 * The stand-in server (stubs/server) at the address of the app's URL strings, and the app's Retrofit
 * interfaces built on those URLs the way ApiBuilderImpl builds them (the Gson of JsonModule, RxJava 2
 * calls), sending the bearer token of the seeded user who signed in last.
 */
internal class StandIn {
    val apiUrl: String = string(R.string.melrolio_api_url)
    val auth0Url: String = string(R.string.auth0_base_url)
    val server: StandInServer = StandInServer.start(URL(apiUrl).port)
    var token: AuthToken? = null

    val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .disableHtmlEscaping()
        .registerTypeAdapterFactory(Stag.Factory())
        .create()

    val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            token?.let { request.header(AUTHORIZATION, "Bearer ${it.accessToken}") }
            chain.proceed(request.build())
        }
        .build()

    fun <T> api(type: Class<T>, baseUrl: String = apiUrl): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(client)
        .build()
        .create(type)

    inline fun <reified T> api(baseUrl: String = apiUrl): T = api(T::class.java, baseUrl)

    /** Signs in through the site's token service as the app does for a credentials site. */
    fun signIn(username: String, password: String, siteKey: String = "demo"): AuthToken {
        token = null
        val response = api<AuthenticationAPI>()
            .authenticate("password", "openid profile tnt_profile privileges offline_access", username, password, "tenant:$siteKey")
            .blockingGet()
        check(response.isSuccessful) { "sign-in failed: ${response.code()}" }
        return response.body()!!.also { token = it }
    }

    fun stop() = server.stop()

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)
}

/** The body of a successful call, or the ResponseException the app's responseMapper throws. */
internal fun <T> Single<Response<T>>.ok(): T = responseMapper(blockingGet())

/** The HTTP status of a call. */
internal fun <T> Single<Response<T>>.status(): Int = blockingGet().code()
