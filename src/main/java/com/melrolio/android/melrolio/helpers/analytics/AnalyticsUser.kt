/*
 * Declares one no-argument method per user event; callers only name the event, and how it is
 * logged is left to implementations.
 */
package com.melrolio.android.melrolio.helpers.analytics

/**
 * User events (logged by tracking.UserAnalyticsTracker).
 */
interface AnalyticsUser {
	fun trackAddBookmark()
	fun trackRemoveBookmark()
	fun trackViewSecurityFilter()
	fun trackEditSecurity()
	fun trackViewSecurity()
	fun trackEditGeneral()
	fun trackViewGeneral()
	fun trackViewAccount()
	fun trackViewInheritedSecurityDetail()
	fun trackViewProfile()
	fun trackEditProfile()
	fun trackViewEditProfile()
	fun trackViewDirectSecurityDetail()
}
