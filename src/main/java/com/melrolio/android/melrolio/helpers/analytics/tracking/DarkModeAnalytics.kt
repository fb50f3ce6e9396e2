/*
 * Reports the dark-mode flag as one event, logging its Boolean value under a single tag whichever
 * way it is set.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDarkMode
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

class DarkModeAnalytics(private val analyticsProvider: AnalyticsTracker) : AnalyticsDarkMode {
    override fun setDarkMode(darkModeEnabled: Boolean) = analyticsProvider.logEventWithValue("dark_mode_enabled", darkModeEnabled)
}
