package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site
import io.reactivex.Observable
import io.reactivex.Single
import java.io.Serializable

/**
 * Provides and validates the site.
 */
interface SiteRepository {

    /**
     * The [Site] associated with this app.
     */
    val site: Observable<Site>

    /**
     * The [Feature]s
     */
    val features: Observable<List<Feature>>

    /**
     * Validates a siteKey.
     */
    fun validateSite(siteKey: String): Single<SiteKeyStatus>

    /**
     * Describes the outcome of validating the siteKey.
     */
    sealed class SiteKeyStatus : Serializable {
        // Unknown means the server gave no clear answer; it neither stores the site nor fetches an
        // auth URL.
        object Unknown : SiteKeyStatus()
        object Valid : SiteKeyStatus()
        object Invalid : SiteKeyStatus()
        // Wraps any error from validation so the Single never fails.
        data class ValidationError(val t: Throwable) : SiteKeyStatus()
    }
}
