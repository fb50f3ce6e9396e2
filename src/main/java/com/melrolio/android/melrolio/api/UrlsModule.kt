/*
 * Supplies five base-URL strings to the Kodein container, each read from Android string resources
 * through an injected Resources instance and exposed as a tagged singleton.
 */
package com.melrolio.android.melrolio.api

import android.content.res.Resources
import com.melrolio.android.melrolio.R
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val urlsModule = DI.Module("urlsModule") {
    // All five bindings share the String type, so consumers must ask for the exact tag; singleton
    // reads each resource once and caches it.
    bind<String>("POWER_DMS_API_URL") with singleton {
        instance<Resources>().getString(R.string.melrolio_api_url)
    }

    bind<String>("POWER_DMS_URL") with singleton {
        instance<Resources>().getString(R.string.melrolio_url)
    }

    bind<String>("POWER_DMS_PUBLIC_URL") with singleton {
        instance<Resources>().getString(R.string.public_melrolio_url)
    }

    bind<String>("AUTH_0_URL") with singleton {
        instance<Resources>().getString(R.string.auth0_base_url)
    }

    bind<String>("AUTH_0_REDIRECT_URL") with singleton {
        instance<Resources>().getString(R.string.auth0_redirect_uri)
    }
}
