/*
 * Wires the app's networking into two Kodein modules. networkApiModule binds shared
 * infrastructure: the clock and zone, Moshi, the untagged Retrofit and the cached hub APIs.
 * apiModule binds several tagged Retrofit instances and creates the service interfaces from them,
 * or from a per-tag Retrofit for downloads. A singleton block runs once on first retrieval, a
 * provider block on every retrieval, and a factory block on every call with its argument. Kodein
 * keys on type plus tag, so one tag text can name a String, a Retrofit, a UserAPI and a
 * CachedHub2Api without collision.
 */
package com.melrolio.android.melrolio.api

import android.content.Context
import com.melrolio.android.melrolio.api.cache.CachedHubProviderApi
import com.melrolio.android.melrolio.api.lockout.LockoutAPI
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
    // The system default zone is captured once, when Clock is first resolved, so a later change of
    // device zone does not reach ZoneId or the formatter built from it.
    bind<Clock>() with singleton {
        Clock.systemDefaultZone()
    }
    bind<ZoneId>() with singleton {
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
    // Moshi takes a fresh builder from the provider binding below, so adding this factory does not
    // touch builders handed to other callers; the built Moshi is then shared.
    bind<Moshi>() with singleton {
        instance<Moshi.Builder>().add(instance<JsonAdapter.Factory>())
            .build()
    }
    // Untagged Retrofit: its base URL comes from the HttpUrl binding and its client from the
    // untagged OkHttpClient, unlike the tagged Retrofits in apiModule built through ApiBuilder.
    bind<Retrofit>() with singleton {
        instance<Retrofit.Builder>().baseUrl(instance<HttpUrl>()).client(instance<OkHttpClient>()).build()
    }
    bind<DateTimeFormatter>() with singleton {
        // withZone lets the formatter print an Instant, which carries no zone of its own; that
        // zone is the device default, not the UTC offset bound below.
        DateTimeFormatter.RFC_1123_DATE_TIME.withZone(instance<ZoneId>())
    }
    bind<CookieJar>() with singleton {
        CookieJar.NO_COOKIES
    }
    bind<Dispatcher>() with singleton {
        Dispatcher()
    }
    bind<ZoneOffset>() with singleton {
        // Fixed to UTC whatever the device zone, unlike ZoneId above.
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
    // Untagged and keyed by a Hub2Api argument: each call wraps the given api in a new
    // CachedHub2Api and nothing is cached.
    bind<CachedHub2Api>() with factory { api: Hub2Api ->
        CachedUserApiFactory.create(api)
    }
    // The project's own ConnectivityManager, built anew for each Context passed in.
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
        // Receives whatever is bound under HUB_PROVIDER_AUTH for the type its constructor expects.
        ProviderHubAuthApiFactory(instance(HUB_PROVIDER_AUTH))
    }
    bind<ProviderUnauthApiFactory>() with singleton {
        // newBuilder keeps the untagged Retrofit's base URL and converters but swaps in a client
        // built from the bound OkHttpClient.Builder instead of the bound OkHttpClient.
        ProviderUnauthApiFactory(instance<Retrofit>().newBuilder().client(instance<OkHttpClient.Builder>().build()).build())
    }
    bind<HubHolder>() with singleton {
        // One HubHolder is shared by everything resolved from the same container.
        HubHolder()
    }
}

/**
 * These values must equal the literal tags used in the bindings above, such as "USER_API" and
 * "HUB_PROVIDER_AUTH"; changing a value here alone would make lookups through the constant miss
 * those bindings.
 */
const val HUB_PROVIDER_AUTH = "HUB_PROVIDER_AUTH"
const val NULLABLE_USER_API = "NULLABLE_USER_API"
/**
 * Visible only in this file, where it tags the null-writing Retrofit below and, as a literal, the
 * String binding above.
 */
private const val POWER_DMS_API_URL_NULLABLE_RETROFIT = "POWER_DMS_API_URL_NULLABLE_RETROFIT"
const val USER_API = "USER_API"

val apiModule = DI.Module("apiModule") {
    // This base serves only the three auth interfaces below; every other interface uses the
    // POWER_DMS_API_URL base.
    bind<Retrofit>("AUTH_0_URL") with singleton {
        instance<ApiBuilder>().buildLoggedRetrofit(instance("AUTH_0_URL"))
    }
    bind<Retrofit>("POWER_DMS_API_URL") with singleton {
        instance<ApiBuilder>().buildLoggedRetrofit(instance("POWER_DMS_API_URL"))
    }
    // Holds the same base URL as "POWER_DMS_API_URL" but writes null fields, so a patch built
    // from it can clear a field.
    bind<Retrofit>(POWER_DMS_API_URL_NULLABLE_RETROFIT) with singleton {
        instance<ApiBuilder>().buildLoggedAndNullableRetrofit(instance("POWER_DMS_API_URL"))
    }
    bind<Retrofit>(HUB_PROVIDER_AUTH) with singleton {
        // Same base URL as POWER_DMS_API_URL but built with client authentication; the
        // AuthenticationAPI tagged HUB_PROVIDER_AUTH below is created from it.
        instance<ApiBuilder>().buildRetrofitWithClientAuth(instance("POWER_DMS_API_URL"))
    }

    bind<Auth0API>() with singleton { instance<Retrofit>("AUTH_0_URL").create(Auth0API::class.java) }
    bind<Auth0EventAPI>() with singleton { instance<Retrofit>("AUTH_0_URL").create(Auth0EventAPI::class.java) }
    bind<AuthenticationAPI>() with singleton {
        instance<Retrofit>("AUTH_0_URL").create(AuthenticationAPI::class.java)
    }

    // Each interface is created once from the shared Retrofit and reused for the container's
    // lifetime.
    bind<FavoriteAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(FavoriteAPI::class.java) }
    bind<FolderAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(FolderAPI::class.java) }
    bind<SearchAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(SearchAPI::class.java) }
    bind<SiteAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(SiteAPI::class.java) }
    bind<SuggestionAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(SuggestionAPI::class.java)
    }
    bind<TagAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(TagAPI::class.java) }
    bind<TaskAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(TaskAPI::class.java) }
    bind<DistributionAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(DistributionAPI::class.java)
    }
    bind<SecurityAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(SecurityAPI::class.java)
    }
    bind<TestAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(TestAPI::class.java) }
    bind<LockoutAPI>() with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(LockoutAPI::class.java) }
    bind<DocumentAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(DocumentAPI::class.java)
    }
    bind<DocumentRevisionAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(DocumentRevisionAPI::class.java)
    }
    //Document Revision Patching Modifcation
    bind<DocumentRevisionPatchAPI>() with provider {
        // Bound as provider, so each retrieval calls create again on the singleton null-writing
        // Retrofit and returns a new proxy.
        instance<Retrofit>(POWER_DMS_API_URL_NULLABLE_RETROFIT).create(DocumentRevisionPatchAPI::class.java)
    }
    //Document Revision Patching Modifcation End

    bind<UserAPI>(USER_API) with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(UserAPI::class.java) }
    // Same interface as USER_API but created from the Retrofit that writes null fields; resolve
    // this tag when a request must send explicit nulls.
    bind<UserAPI>(NULLABLE_USER_API) with singleton {
        instance<Retrofit>(POWER_DMS_API_URL_NULLABLE_RETROFIT).create(UserAPI::class.java)
    }
    // Bound with factory keyed by download tag: each call builds a fresh Retrofit whose client
    // posts that tag's download progress.
    bind<DownloadAPI>() with factory { tag: String ->
        instance<ApiBuilder>().buildRetrofitWithTag(instance("POWER_DMS_API_URL"), tag).create(DownloadAPI::class.java)
    }
    bind<StorageProviderAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(StorageProviderAPI::class.java)
    }
    // Built per tag like DownloadAPI, so each call constructs its own Retrofit and client for that
    // tag.
    bind<StorageProviderDownloadAPI>() with factory { tag: String ->
        instance<ApiBuilder>().buildRetrofitWithTag(instance("POWER_DMS_API_URL"), tag).create(StorageProviderDownloadAPI::class.java)
    }
    // Tagged so it does not clash with the untagged AuthenticationAPI, which targets AUTH_0_URL;
    // this one targets POWER_DMS_API_URL through the client-auth Retrofit.
    bind<AuthenticationAPI>(HUB_PROVIDER_AUTH) with singleton {
        instance<Retrofit>(HUB_PROVIDER_AUTH).create(AuthenticationAPI::class.java)
    }
    bind<ContentHubInvitationAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(ContentHubInvitationAPI::class.java)
    }
    bind<GroupAPI>() with singleton {
        instance<Retrofit>("POWER_DMS_API_URL").create(GroupAPI::class.java)
    }
}
