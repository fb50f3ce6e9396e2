package com.melrolio.android.melrolio.api

/**
 * The content hub's Retrofit service on the site's API (networkApiModule builds it with
 * ApiBuilder.build). The hub's calls themselves are StorageProviderAPI's and
 * ContentHubInvitationAPI's; nothing calls this service yet, so it declares no endpoints.
 */
interface Hub2Api
