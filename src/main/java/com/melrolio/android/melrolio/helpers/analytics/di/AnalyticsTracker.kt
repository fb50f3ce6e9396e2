/*
 * Declares event logging; logEvent forwards to logEventWithExtras with empty extras, and
 * withSiteAndUser runs a block under site and user context.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

interface AnalyticsTracker {
    fun logEvent(tag: String) {
        logEventWithExtras(tag)
    }

    fun logEventWithValue(tag: String, value: Any)

    fun logEventWithExtras(tag: String, extras: Map<String, Any> = emptyMap())

    fun withSiteAndUser(func: AnalyticsTracker.() -> Unit)
}
