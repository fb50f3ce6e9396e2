/*
 * Tells Kodein to build each requested SiteRepository as a SiteRepositoryImpl whose five
 * collaborators are all resolved from the same container.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.SiteAPI
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.auth.AuthorizeUrlBuilder
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.store2.SiteStore
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val siteModule = DI.Module(name = "siteManagerModule") {

    // Provider binding, so each request yields a new repository; if any of the five types is
    // unbound, that request fails.
    bind<SiteRepository>() with provider {
        SiteRepositoryImpl(
            auth0Manager = instance<AuthorizeUrlBuilder>(),
            authenticationManager = instance<AuthenticationManager>(),
            settingsManager = instance<SettingsStore>(),
            siteStore = instance<SiteStore>(),
            siteAPI = instance<SiteAPI>()

        )
    }
}
