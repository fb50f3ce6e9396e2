/*
 * Declares only group events, one no-argument method each, alongside the folder and user event
 * sets.
 */
package com.melrolio.android.melrolio.helpers.analytics.di

/**
 * Group events (logged by tracking.GroupAnalytics).
 */
interface AnalyticsEvent {
	fun groupAddBookmark()
	fun groupRemoveBookmark()
	fun viewGroupSecurityFilter()
	fun groupEditSecurity()
	fun viewGroupSecurity()
	fun groupEditGeneral()
	fun viewGroupGeneral()
	fun viewGroupSecurityInherited()
	fun viewGroupSecurityDirect()
	fun groupDelete()
}
