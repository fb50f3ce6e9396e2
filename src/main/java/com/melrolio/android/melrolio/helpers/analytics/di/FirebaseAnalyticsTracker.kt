/*
 * Sends analytics events through the injected wrapper, turning each extras map into a Bundle of
 * primitive and String values. withSiteAndUser first waits for the current site and auth user,
 * tags the analytics session with site key, user GUID and privilege-derived user type, then runs
 * the block with this tracker as receiver.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

import android.os.Bundle
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.auth.isValid
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.models.ccmp.Privilege
import io.reactivex.rxkotlin.zipWith

internal class FirebaseAnalyticsTracker(
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
    private val siteManager: SiteRepository,
    private val authUserManager: AuthRepository,
    private val userManager: UserRepository,
) : ContextualTracker {

    private fun toBundle(map: Map<String, Any>) = Bundle().apply {
        // mapValues only visits each entry; its resulting map is discarded and the values end up
        // in the Bundle receiver.
        map.mapValues { putValue(this, it.key, it.value) }
    }

    private fun getUserType(): String {
        // Master admin wins over admin: privileges ADMIN and MASTER_ADMIN yield MASTER_ADMIN's
        // serialized name, while an empty collection yields NONE's.
        return userManager.getPrivileges().run {
            when {
                contains(Privilege.MASTER_ADMIN) -> Privilege.MASTER_ADMIN.serializedName
                contains(Privilege.ADMIN) -> Privilege.ADMIN.serializedName
                else -> Privilege.NONE.serializedName
            }
        }
    }

    private fun putValue(bundle: Bundle, key: String, value: Any?) {
        when (value) {
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Short -> bundle.putShort(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            else -> com.toxicbakery.logging.Arbor.d("Unhandled analytics log value $value")
        }
    }

    override fun logEventWithValue(tag: String, value: Any) {
        logEventWithExtras(tag, mapOf("value" to value))
    }

    /**
     * zipWith pairs the first site with the first auth user; firstOrError makes a stream that
     * completes empty throw from blockingGet.
     */
    override fun withSiteAndUser(func: AnalyticsTracker.() -> Unit) {
        // blocks until the paired site and user are available
        val (site, user) = siteManager.site
            .zipWith(authUserManager.observeAuthUser())
            .firstOrError()
            .blockingGet()

        // Blank site keys are skipped so no empty SiteID property is set.
        if (site.key.isNotBlank()) {
            setUserProperty("SiteID", site.key)
        }

        if (user.isValid) {
            setUserGuid(user.guid)
            setUserProperty("UserGUID", user.guid)
            setUserProperty("UserType", getUserType())
        }

        // The block runs even when no property was set, so events still get logged without site or
        // user context.
        this.func()
    }

    override fun logEventWithExtras(tag: String, extras: Map<String, Any>) {
        val bundle = toBundle(extras)
        firebaseAnalyticsWrapper.logEvent(tag, bundle)
    }

    fun setUserGuid(value: String) {
        firebaseAnalyticsWrapper.setUserId(value)
    }

    fun setUserProperty(tag: String, value: String) {
        firebaseAnalyticsWrapper.setUserProperty(tag, value)
    }
}
