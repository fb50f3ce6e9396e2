/*
 * Delegates each wrapper call unchanged to the FirebaseAnalytics instance supplied by the module;
 * tags, values and bundles are neither checked nor converted here.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseWrapperImpl(private val firebaseAnalytics: FirebaseAnalytics) :
    FirebaseAnalyticsWrapper {
    override fun logEvent(tag: String, extras: Bundle) {
        firebaseAnalytics.logEvent(tag, extras)
    }

    override fun setUserProperty(tag: String, property: String) {
        firebaseAnalytics.setUserProperty(tag, property)
    }

    override fun setUserId(id: String) {
        firebaseAnalytics.setUserId(id)
    }
}
