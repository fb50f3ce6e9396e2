/*
 * Reports the group bookmark, security, general and delete callbacks as events on the injected
 * AnalyticsTracker, one fixed tag per method. Every method calls logEvent directly, with no
 * withSiteAndUser block and no extras, so each event carries only its tag.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsEvent
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Implements AnalyticsEvent from the di package, unlike the other trackers here, whose interfaces
 * come from the analytics package itself.
 */
class GroupAnalytics(private val analyticsProvider: AnalyticsTracker) : AnalyticsEvent {
    override fun groupAddBookmark() = analyticsProvider.logEvent("group_add_bookmark")
    override fun groupRemoveBookmark() = analyticsProvider.logEvent("group_remove_bookmark")
    override fun viewGroupSecurityFilter() = analyticsProvider.logEvent("view_group_security_filter")
    override fun groupEditSecurity() = analyticsProvider.logEvent("group_edit_security")
    override fun viewGroupSecurity() = analyticsProvider.logEvent("view_group_security")
    override fun groupEditGeneral() = analyticsProvider.logEvent("group_edit_general")
    override fun viewGroupGeneral() = analyticsProvider.logEvent("view_group_general")
    override fun viewGroupSecurityInherited() = analyticsProvider.logEvent("view_group_security_inherited")
    override fun viewGroupSecurityDirect() = analyticsProvider.logEvent("view_group_security_direct")
    override fun groupDelete() = analyticsProvider.logEvent("group_delete")
}
