package com.melrolio.android.melrolio.api

import android.content.Context
import com.melrolio.android.melrolio.api.cache.CachedHubProviderApi
import com.melrolio.android.melrolio.utils.ConnectivityManager
import com.melrolio.android.melrolio.utils.hubs.HubHolder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import okhttp3.CertificatePinner
import okhttp3.CookieJar
import okhttp3.Dispatcher
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import org.threeten.bp.Clock
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import java.util.Locale

val networkApiModule = DI.Module("networkApiModule") {
    // The ApiBuilder, the OkHttp clients, the interceptors, Gson and the URL strings this module
    // reads come from network.networkModule, which the application imports beside this one.

    bind<String>(tag = "POWER_DMS_API_URL_NULLABLE_RETROFIT") with singleton {
        instance<ApiBuilder>().defaultUrl
    }
    bind<Hub2Api>() with singleton {
        instance<ApiBuilder>().build(Hub2Api::class.java)
    }
    bind<HttpUrl>() with singleton {
        // toHttpUrl throws on a malformed URL, so an invalid melroLioUrl surfaces when the
        // HttpUrl or Retrofit binding is first resolved.
        instance<String>(tag = "POWER_DMS_API_URL").toHttpUrl()
    }
    bind<Clock>() with singleton {
        Clock.systemDefaultZone()
    }
    bind<ZoneId>() with singleton {
        // The zone comes from the bound Clock, so replacing the Clock binding also changes the
        // zone used by the formatter.
        instance<Clock>().zone
    }
    bind<OkHttpClient.Builder>() with singleton {
        OkHttpClient.Builder()
    }
    bind<Retrofit.Builder>() with singleton {
        Retrofit.Builder()
    }
    bind<JsonAdapter.Factory>() with singleton {
        MoshiConvertersFactory.create()
    }
    bind<Moshi>() with singleton {
        instance<Moshi.Builder>().add(instance<JsonAdapter.Factory>())
            .build()
    }
    bind<Retrofit>() with singleton {
        // Retrofit uses the configured API base URL and the shared OkHttpClient singleton, so all
        // Retrofit services share one connection setup.
        instance<Retrofit.Builder>().baseUrl(instance<HttpUrl>()).client(instance<OkHttpClient>()).build()
    }
    bind<DateTimeFormatter>() with singleton {
        // Dates are formatted as RFC 1123 in the clock's zone, the format used by HTTP date
        // headers.
        DateTimeFormatter.RFC_1123_DATE_TIME.withZone(instance<ZoneId>())
    }
    bind<CookieJar>() with singleton {
        CookieJar.NO_COOKIES
    }
    bind<Dispatcher>() with singleton {
        Dispatcher()
    }
    bind<ZoneOffset>() with singleton {
        ZoneOffset.UTC
    }
    bind<Locale>() with singleton {
        Locale.getDefault()
    }
    bind<CertificatePinner>() with singleton {
        CertificatePinner.DEFAULT
    }
    bind<Moshi.Builder>() with provider {
        Moshi.Builder()
    }
    bind<CachedHub2Api>(tag = "NULLABLE_USER_API") with singleton {
        instance<ApiBuilder>().build(CachedHub2Api::class.java)
    }
    bind<CachedHub2Api>(tag = "USER_API") with singleton {
        // Kodein binds no nulls, so the NULLABLE_USER_API binding always holds a value here; the
        // NotAuthenticatedException branch is kept for a builder that returns none.
        instance<CachedHub2Api>(tag = "NULLABLE_USER_API") ?: throw NotAuthenticatedException()
    }
    bind<CachedHub2Api>() with factory { api: Hub2Api ->
        CachedUserApiFactory.create(api)
    }
    bind<ConnectivityManager>() with factory { context: Context ->
        ConnectivityManager(context)
    }
    bind<CachedHubProviderApi>(tag = "HUB_PROVIDER_AUTH") with singleton {
        instance<ProviderHubAuthApiFactory>().create()
    }
    bind<CachedHubProviderApi>() with singleton {
        instance<ProviderUnauthApiFactory>().create()
    }
    bind<ProviderHubAuthApiFactory>() with singleton {
        ProviderHubAuthApiFactory(instance(HUB_PROVIDER_AUTH))
    }
    bind<ProviderUnauthApiFactory>() with singleton {
        ProviderUnauthApiFactory(instance<Retrofit>().newBuilder().client(instance<OkHttpClient.Builder>().build()).build())
    }
    bind<HubHolder>() with singleton {
        HubHolder()
    }
}
