/*
 * Binds one SiteStoreImpl, seeded with a BehaviorSubject holding a default Site and no features,
 * so reads succeed before any setSiteAndFeatures call.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site
import org.kodein.di.DI.Module
import org.kodein.di.bind
import org.kodein.di.singleton

val siteStoreModule = Module(name = "siteStoreModule") {
    bind<SiteStore>() with singleton {
        SiteStoreImpl(
            siteAndFeaturesSubject = io.reactivex.subjects.BehaviorSubject.createDefault(Pair(Site(), emptyList<Feature>()))
        )
    }
}
