/*
 * Reports the folder view, edit, bookmark and delete callbacks of AnalyticsFolder as events on the
 * injected AnalyticsTracker, one fixed tag per callback. Nine callbacks log inside a
 * withSiteAndUser block. folderEditDistribution instead calls logEventWithExtras directly, with
 * two Boolean flags. No state is kept between calls.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsFolder
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

class FolderAnalytics(private val analyticsProvider: AnalyticsTracker) : AnalyticsFolder {
    override fun viewFolderDistributionDetailInherited() = analyticsProvider.withSiteAndUser { logEvent("view_folder_distribution_detail_inherited") }
    override fun viewFolderGeneral() = analyticsProvider.withSiteAndUser { logEvent("view_folder_general")}
    override fun viewFolderDistribution() = analyticsProvider.withSiteAndUser { logEvent("view_folder_distribution")}
    /**
     * Sends both flags under the same Assignments and Security keys that DocumentAnalytics uses,
     * but with a folder tag. An edit that changed only distributions therefore logs
     * Assignments=true, Security=false.
     */
    override fun folderEditDistribution(
        distributionsChanged: Boolean,
        securityChanged: Boolean,
    ) {
        val extras = mapOf(Pair("Assignments", distributionsChanged), Pair("Security", securityChanged))
        analyticsProvider.logEventWithExtras("folder_edit_distribution", extras)
    }
    override fun viewFolderDistributionDetailDirect() = analyticsProvider.withSiteAndUser { logEvent("view_folder_distribution_detail_direct")}
    override fun folderRemoveBookmark() = analyticsProvider.withSiteAndUser { logEvent("folder_remove_bookmark")}
    override fun folderAddBookmark() = analyticsProvider.withSiteAndUser { logEvent("folder_add_bookmark")}
    override fun folderDelete() = analyticsProvider.withSiteAndUser { logEvent("folder_delete")}
    override fun folderEditGeneral() = analyticsProvider.withSiteAndUser { logEvent("folder_edit_general")}
    override fun viewFolderDistributionFilter() = analyticsProvider.withSiteAndUser { logEvent("view_folder_distribution_filter")}
}
