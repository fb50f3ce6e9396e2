/*
 * Reports the start, cancellation and completion of a login as analytics events, each logged
 * inside an analyticsProvider.withSiteAndUser block rather than directly. The start and completion
 * events share one attribute map built by loginAttributes, so both carry the same idp and method
 * keys.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsLogin
import com.melrolio.android.melrolio.helpers.analytics.LoginIdp
import com.melrolio.android.melrolio.helpers.analytics.LoginMethod
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Logs login analytics events into an [AnalyticsTracker].
 */
internal class LoginAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsLogin {

  /**
   * Builds the idp and method extras in one place so the attempt and completion events stay keyed
   * identically.
   */
  private fun loginAttributes(loginIdp: LoginIdp, loginMethod: LoginMethod) : Map<String, String> {
    return mapOf("idp" to loginIdp.name, "method" to loginMethod.analyticsName)
  }

  override fun onLoginStarted(loginIdp: LoginIdp, loginMethod: LoginMethod) {
    analyticsProvider.withSiteAndUser {
      logEventWithExtras("login_attempt", loginAttributes(loginIdp, loginMethod))
    }
  }

  /**
   * No idp or method is passed to this callback, so the event goes out through plain logEvent with
   * no extras.
   */
  override fun onLoginCancelled() {
    analyticsProvider.withSiteAndUser {
      logEvent("logout")
    }
  }

  override fun onLoginCompleted(loginIdp: LoginIdp, loginMethod: LoginMethod) {
    analyticsProvider.withSiteAndUser {
      logEventWithExtras("login", loginAttributes(loginIdp, loginMethod))
    }
  }
}
