/*
 * Turns user profile, account and security screen actions into analytics events, with one fixed
 * name per method, no extras and no withSiteAndUser block. Names starting with view_ mark screens
 * being shown, while names starting with user_ mark actions such as editing or bookmarking.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsUser
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Logs user analytics events into an [AnalyticsTracker].
 */
internal class UserAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsUser {

  /**
   * Adding and removing a bookmark log separate events rather than one event with a flag.
   */
  override fun trackAddBookmark() {
    analyticsProvider.logEvent("user_add_bookmark")
  }

  override fun trackRemoveBookmark() {
    analyticsProvider.logEvent("user_remove_bookmark")
  }

  override fun trackViewSecurityFilter() {
    analyticsProvider.logEvent("view_user_security_filter")
  }

  override fun trackEditSecurity() {
    analyticsProvider.logEvent("user_edit_security")
  }

  override fun trackViewSecurity() {
    analyticsProvider.logEvent("view_user_security")
  }

  /**
   * Editing and viewing the general section log distinct events, and the same user_edit and
   * view_user split holds for the security and profile sections.
   */
  override fun trackEditGeneral() {
    analyticsProvider.logEvent("user_edit_general")
  }

  override fun trackViewGeneral() {
    analyticsProvider.logEvent("view_user_general")
  }

  override fun trackViewAccount() {
    analyticsProvider.logEvent("view_user_account")
  }

  /**
   * The inherited and direct security detail views share the view_user_security_detail prefix and
   * differ only in their suffix, so they can be grouped by prefix.
   */
  override fun trackViewInheritedSecurityDetail() {
    analyticsProvider.logEvent("view_user_security_detail_inherited")
  }

  override fun trackViewProfile() {
    analyticsProvider.logEvent("view_user_profile")
  }

  override fun trackEditProfile() {
    analyticsProvider.logEvent("user_edit_profile")
  }

  override fun trackViewEditProfile() {
    analyticsProvider.logEvent("view_user_edit_profile")
  }

  override fun trackViewDirectSecurityDetail() {
    analyticsProvider.logEvent("view_user_security_detail_direct")
  }
}
