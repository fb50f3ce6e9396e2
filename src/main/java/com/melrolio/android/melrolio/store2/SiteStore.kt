/*
 * Contract for reading the site and its features as one-shot Singles, and for replacing both at
 * once with features defaulting to empty.
 */
package com.melrolio.android.melrolio.store2

import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site
import io.reactivex.Single

interface SiteStore {
    val site: Single<Site>

    fun observeFeatures(): Single<List<Feature>>

    fun setSiteAndFeatures(site: Site, features: List<Feature> = emptyList())
}
