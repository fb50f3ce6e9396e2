/*
 * Turns each browse-navigation callback into one analytics event with a fixed tag, sent through
 * the AnalyticsTracker passed to the constructor. Six callbacks log only a tag; the content-hub
 * provider callback is the one that adds data.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsBrowse
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

class BrowseAnalytics(private val analyticsProvider: AnalyticsTracker) : AnalyticsBrowse {
    override fun navigateToDocuments() = analyticsProvider.logEvent("browse_navigate_documents")
    override fun navigateToBookmarks() = analyticsProvider.logEvent("browse_navigate_bookmark")
    override fun navigateToContentHub() = analyticsProvider.logEvent("browse_navigate_content_hub")
    /**
     * Uses logEventWithExtras so the chosen provider's id goes out as the single extra under the
     * key providerId, with the same tag for every provider.
     */
    override fun navigateToContentHubProvider(providerId: String) {
        analyticsProvider.logEventWithExtras(
            tag = "browse_navigate_content_hub_provider",
            extras = mapOf(Pair("providerId", providerId))
        )
    }
    override fun navigateToSearch() = analyticsProvider.logEvent("browse_navigate_search")
    override fun navigateToTasks() = analyticsProvider.logEvent("browse_navigate_tasks")
    override fun navigateToOptions() = analyticsProvider.logEvent("browse_navigate_options")
}
