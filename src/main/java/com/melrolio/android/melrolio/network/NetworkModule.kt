package com.melrolio.android.melrolio.network

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Network settings that no api module binds: the base URL of the content hub's provider sign-in.
 * StorageProviderManager signs in there with the site's tenant and a password grant
 * (auth/connect/token), which is the site's own sign-in service, so it is the AUTH_0_URL.
 */
val networkModule = DI.Module("networkModule") {
    bind<String>("HUB_PROVIDER_AUTH") with singleton { instance<String>("AUTH_0_URL") }
}
