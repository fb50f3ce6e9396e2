/*
 * Binds the analytics wrapper and tracker in a Kodein module; both use provider, so each lookup
 * builds a new instance with dependencies resolved by type.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider

val firebaseAnalyticsWrapperModule = DI.Module("firebaseAnalyticsWrapperModule") {
    bind<FirebaseAnalyticsWrapper>() with provider {
        FirebaseWrapperImpl(instance())
    }

    bind<AnalyticsTracker>() with provider {
        FirebaseAnalyticsTracker(instance(), instance(), instance(), instance())
    }
}
