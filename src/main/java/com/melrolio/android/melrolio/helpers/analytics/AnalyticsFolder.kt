/*
 * Declares one method per folder event; each call reports that the event happened, and only
 * folderEditDistribution carries data.
 */
package com.melrolio.android.melrolio.helpers.analytics

/**
 * Folder events (logged by tracking.FolderAnalytics).
 */
interface AnalyticsFolder {
	/**
	 * Viewing an inherited distribution detail and viewing a direct one are separate events.
	 */
	fun viewFolderDistributionDetailInherited()
	fun viewFolderGeneral()
	fun viewFolderDistribution()

	/**
	 * A folder's distribution or security has been saved.
	 * @param distributionsChanged `true` if assignments changed.
	 * @param securityChanged `true` if security changed.
	 */
	fun folderEditDistribution(distributionsChanged: Boolean, securityChanged: Boolean)
	fun viewFolderDistributionDetailDirect()
	fun folderRemoveBookmark()
	fun folderAddBookmark()
	fun folderDelete()
	fun folderEditGeneral()
	fun viewFolderDistributionFilter()
}
