/*
 * Builds the app's own dependency graph under Robolectric and starts a local server on the port of
 * the app's API URL. It then gives typed access to the Retrofit interfaces and helpers for signing
 * in. Every request goes through the app's real interceptors and Gson. The token set by use or
 * signIn is the one the authentication interceptor sends on later calls. StandInTest creates a new
 * instance, and so a new server, before each test and stops it afterwards, so tests never share
 * server data.
 */
package com.melrolio.android.melrolio.api

import android.content.Context
import android.content.res.Resources
import com.google.gson.Gson
import com.melrolio.android.melrolio.api.interceptor.UnauthorizedInterceptor
import com.melrolio.android.melrolio.api.interceptor.authenticationInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.dateTimeInterceptorModule
import com.melrolio.android.melrolio.api.interceptor.userAgentInterceptorModule
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.auth.authenticationManagerModule
import com.melrolio.android.melrolio.browse.action.DownloadProgressEventModule
import com.melrolio.android.melrolio.encryption.settings.settingsModule
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.store.getAuthenticationStoreModule
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.store2.connectionSettingsStoreModule
import io.reactivex.Single
import okhttp3.Interceptor
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import retrofit2.Response
import standin.StandInServer
import java.net.URL

/**
 * The stand-in server (stubs/server) at the address of the app's URL strings, and the app's API layer from
 * its own DI modules: the Retrofit interfaces of apiModule, ApiBuilder, the OkHttp clients of
 * httpClientModule with the date-time, authentication and user-agent interceptors, the Gson of jsonModule,
 * urlsModule, and the AuthenticationManager that holds the signed-in user's token. Only the unauthorized
 * interceptor (refresh on 401, else the login screen) needs the whole app; here it passes responses on.
 */
internal class StandIn {
    /**
     * Context and Resources come from the Robolectric application. The build config carries only a
     * version name, and the imported modules supply everything else.
     */
    val di = DI {
        bind<Context>() with singleton { RuntimeEnvironment.getApplication() }
        bind<Resources>() with singleton { RuntimeEnvironment.getApplication().resources }
        bind<BuildConfigStore>() with singleton { BuildConfigStore(BuildConfig(versionName = "1.0")) }
        bind<UnauthorizedInterceptor>() with singleton {
            object : UnauthorizedInterceptor {
                /**
                 * Forwarding the request unchanged means a 401 reaches the test as it is, instead
                 * of triggering a refresh.
                 */
                override fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request())
            }
        }
        import(settingsModule)
        import(getAuthenticationStoreModule())
        import(authenticationManagerModule)
        import(authHeaderHelperModule)
        import(authenticationInterceptorModule)
        import(dateTimeInterceptorModule)
        import(userAgentInterceptorModule)
        import(connectionSettingsStoreModule)
        import(DownloadProgressEventModule.module)
        import(httpClientModule)
        import(jsonModule)
        import(urlsModule)
        import(apiBuilderModule)
        import(apiModule)
    }
    /**
     * The server takes its port from the app's own API URL, so the app's clients reach it without
     * changing any URL.
     */
    val server: StandInServer = StandInServer.start(URL(di.direct.instance<String>("POWER_DMS_API_URL")).port)
    val auth0Url: String = di.direct.instance("AUTH_0_URL")
    val redirectUrl: String = di.direct.instance("AUTH_0_REDIRECT_URL")
    val gson: Gson = di.direct.instance()
    /**
     * Private, and written only through use(); the token it holds is what later requests send.
     */
    private val authenticationManager: AuthenticationManager = di.direct.instance()

    /**
     * reified lets callers name the interface as a type argument. It resolves only untagged
     * bindings, so tagged or factory-built interfaces go through the properties below.
     */
    inline fun <reified T : Any> api(): T = di.direct.instance()

    /**
     * These getters resolve again on every access; users is the binding tagged USER_API.
     */
    val users: UserAPI get() = di.direct.instance(USER_API)
    /**
     * Both download interfaces come from factories called with the same string argument, and
     * nothing here caches the result.
     */
    val downloads: DownloadAPI get() = di.direct.factory<String, DownloadAPI>()("test-download")
    val providerFiles: StorageProviderDownloadAPI get() = di.direct.factory<String, StorageProviderDownloadAPI>()("test-download")

    /** The token the app sends from now on, as LoginManager sets it after a sign-in. */
    fun use(token: AuthToken) = authenticationManager.setToken(token)

    /** Signs in through the site's token service as LoginManager does for a credentials site. */
    fun signIn(username: String, password: String, siteKey: String = "demo"): AuthToken =
        api<AuthenticationAPI>()
            .authenticate("password", "openid profile tnt_profile privileges offline_access", username, password, "tenant:$siteKey")
            .ok().also(::use)

    /**
     * Stops the server this instance started.
     */
    fun stop() = server.stop()
}

/** The API tests' common set-up: a plain Application and a fresh stand-in for each test. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
abstract class StandInTest {
    /**
     * lateinit, so reading it before startStandIn has run throws.
     */
    internal lateinit var standIn: StandIn

    @Before
    fun startStandIn() {
        // A new instance for every test means a new server whose data has not been changed by
        // earlier tests.
        standIn = StandIn()
    }

    /**
     * Stopping after every test releases the port that the next test's server binds to.
     */
    @After
    fun stopStandIn() = standIn.stop()
}

/** The body of a successful call, or the ResponseException the app's responseMapper throws. */
internal fun <T> Single<Response<T>>.ok(): T = responseMapper(blockingGet())

/** The HTTP status of a call. */
internal fun <T> Single<Response<T>>.status(): Int = blockingGet().code()
