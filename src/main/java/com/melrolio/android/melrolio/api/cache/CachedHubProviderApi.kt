package com.melrolio.android.melrolio.api.cache

/**
 * The content hub's storage-provider service as a Retrofit interface; networkApiModule binds one
 * on the provider sign-in client (tag HUB_PROVIDER_AUTH) and one without the app's sign-in.
 * It declares no calls: the provider calls in use are StorageProviderAPI's.
 */
interface CachedHubProviderApi
