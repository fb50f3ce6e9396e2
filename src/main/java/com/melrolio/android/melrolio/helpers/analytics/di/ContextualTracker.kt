/*
 * Extends AnalyticsTracker with no added members, only an empty companion object.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

interface ContextualTracker : AnalyticsTracker {
    companion object
}
