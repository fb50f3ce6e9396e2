/*
 * Records which search result a user picked, logging the event inside a withSiteAndUser block.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSearch
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Logs search analytics events into an [AnalyticsTracker].
 */
internal class SearchAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsSearch {

  /**
   * The position goes in as an Int rather than a String, so the extras map accepts non-string
   * values; it is passed through unchanged with no range check.
   */
  override fun onResultSelected(position: Int) {
    analyticsProvider.withSiteAndUser {
      logEventWithExtras(
          "search_select_result",
          mapOf(
              "position" to position
          )
      )
    }
  }
}
