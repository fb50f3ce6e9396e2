/*
 * Keeps site and features as one Pair in a Subject so they change together; each getter takes the
 * subject's first item and keeps one half.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site
import io.reactivex.Single
import io.reactivex.subjects.Subject

class SiteStoreImpl(
    private val siteAndFeaturesSubject: Subject<Pair<Site, List<Feature>>>
) : SiteStore {

    override val site: Single<Site>
        get() = siteAndFeaturesSubject.firstOrError().map { (site, _) -> site }

    override fun observeFeatures(): Single<List<Feature>> =
        siteAndFeaturesSubject.firstOrError().map { (_, features) -> features }

    override fun setSiteAndFeatures(site: Site, features: List<Feature>) {
        siteAndFeaturesSubject.onNext(Pair(site, features))
    }
}
