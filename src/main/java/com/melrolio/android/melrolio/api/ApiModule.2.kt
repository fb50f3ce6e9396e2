package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.api.lockout.LockoutAPI
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import retrofit2.Retrofit

const val HUB_PROVIDER_AUTH = "HUB_PROVIDER_AUTH"
const val NULLABLE_USER_API = "NULLABLE_USER_API"
private const val POWER_DMS_API_URL_NULLABLE_RETROFIT = "POWER_DMS_API_URL_NULLABLE_RETROFIT"
const val USER_API = "USER_API"

val apiModule = DI.Module("apiModule") {
    // URL strings are looked up by tag from bindings outside this module; a missing tag fails only
    // when the binding is first resolved.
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
        instance<ApiBuilder>().buildRetrofitWithClientAuth(instance("POWER_DMS_API_URL"))
    }

    bind<Auth0API>() with singleton { instance<Retrofit>("AUTH_0_URL").create(Auth0API::class.java) }
    bind<Auth0EventAPI>() with singleton { instance<Retrofit>("AUTH_0_URL").create(Auth0EventAPI::class.java) }
    bind<AuthenticationAPI>() with singleton {
        instance<Retrofit>("AUTH_0_URL").create(AuthenticationAPI::class.java)
    }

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
        // Bound with provider, so every lookup builds a new DocumentRevisionPatchAPI proxy, though
        // the Retrofit beneath it stays one singleton.
        instance<Retrofit>(POWER_DMS_API_URL_NULLABLE_RETROFIT).create(DocumentRevisionPatchAPI::class.java)
    }
    //Document Revision Patching Modifcation End

    bind<UserAPI>(USER_API) with singleton { instance<Retrofit>("POWER_DMS_API_URL").create(UserAPI::class.java) }
    // Callers choose between USER_API and NULLABLE_USER_API by tag; both reach the same URL
    // through different Retrofit singletons.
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
    bind<StorageProviderDownloadAPI>() with factory { tag: String ->
        instance<ApiBuilder>().buildRetrofitWithTag(instance("POWER_DMS_API_URL"), tag).create(StorageProviderDownloadAPI::class.java)
    }
    // Tagged so it does not clash with the untagged AuthenticationAPI on "AUTH_0_URL"; both are
    // the same interface aimed at different hosts, and a lookup without the tag gets the Auth0
    // one.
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
