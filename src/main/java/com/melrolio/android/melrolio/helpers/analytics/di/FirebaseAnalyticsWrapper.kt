/*
 * Abstracts the three Firebase Analytics calls the tracker needs behind an interface.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

import android.os.Bundle

interface FirebaseAnalyticsWrapper {
    fun logEvent(tag: String, extras: Bundle)
    fun setUserProperty(tag: String, property: String)
    fun setUserId(id: String)
}
