package com.melrolio.android.melrolio.api

import android.content.res.Resources
import com.google.gson.Gson
import com.melrolio.android.melrolio.api.interceptor.DateTimeHeaderInterceptor
import com.melrolio.android.melrolio.api.interceptor.UserAgentInterceptor
import com.melrolio.android.melrolio.api.interceptor.dateTimeInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.userAgentInterceptorModule
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.store2.BuildConfigStore
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import standin.StandInServer
import java.net.URL

/**
 * The stand-in server (stubs/server) at the address of the app's URL strings (urlsModule), and the app's
 * Retrofit interfaces from its ApiBuilder with the app's Gson (jsonModule) and the date-time and
 * user-agent interceptors; a plain bearer interceptor stands where the app's authentication interceptor
 * goes, with the token of the seeded user who signed in last.
 */
internal class StandIn {
    private val di = DI {
        import(jsonModule)
        import(urlsModule)
        import(dateTimeInterceptorModule)
        import(userAgentInterceptorModule)
        bind<Resources>() with singleton { RuntimeEnvironment.getApplication().resources }
        bind<BuildConfigStore>() with singleton { BuildConfigStore(BuildConfig(versionName = "1.0")) }
    }
    val apiUrl: String = di.direct.instance("POWER_DMS_API_URL")
    val auth0Url: String = di.direct.instance("AUTH_0_URL")
    val redirectUrl: String = di.direct.instance("AUTH_0_REDIRECT_URL")
    val server: StandInServer = StandInServer.start(URL(apiUrl).port)
    val gson: Gson = di.direct.instance()
    var token: AuthToken? = null

    private val client = OkHttpClient.Builder()
        .addInterceptor(di.direct.instance<DateTimeHeaderInterceptor>())
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            token?.let { request.header(AUTHORIZATION, "Bearer ${it.accessToken}") }
            chain.proceed(request.build())
        }
        .addInterceptor(di.direct.instance<UserAgentInterceptor>())
        .build()
    private val builder: ApiBuilder =
        ApiBuilderImpl(EventBus(PublishSubject.create()), gson, di.direct.instance(JSON_NULL_SERIALIZED), client, client, client)

    fun <T> api(type: Class<T>, baseUrl: String = apiUrl): T = builder.buildLoggedRetrofit(baseUrl).create(type)

    inline fun <reified T> api(baseUrl: String = apiUrl): T = api(T::class.java, baseUrl)

    /** Signs in through the site's token service as the app does for a credentials site. */
    fun signIn(username: String, password: String, siteKey: String = "demo"): AuthToken {
        token = null
        return api<AuthenticationAPI>()
            .authenticate("password", "openid profile tnt_profile privileges offline_access", username, password, "tenant:$siteKey")
            .ok().also { token = it }
    }

    fun stop() = server.stop()
}

/** The body of a successful call, or the ResponseException the app's responseMapper throws. */
internal fun <T> Single<Response<T>>.ok(): T = responseMapper(blockingGet())

/** The HTTP status of a call. */
internal fun <T> Single<Response<T>>.status(): Int = blockingGet().code()
