/*
 * One no-argument method per browse destination; only the provider screen carries an id.
 */
package com.melrolio.android.melrolio.helpers.analytics

/**
 * Browse navigation events.
 */
interface AnalyticsBrowse {
    fun navigateToDocuments()
    fun navigateToBookmarks()
    fun navigateToContentHub()
    fun navigateToContentHubProvider(providerId: String)
    fun navigateToSearch()
    fun navigateToTasks()
    fun navigateToOptions()
}
