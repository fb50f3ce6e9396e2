/*
 * Turns login-related HTTP callbacks into named analytics events and hands each one straight to
 * the injected tracker. Every event carries an idp attribute, and only the request event adds a
 * method attribute. Calls go directly to logEventWithExtras rather than inside a withSiteAndUser
 * block.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsHttp
import com.melrolio.android.melrolio.helpers.analytics.LoginIdp
import com.melrolio.android.melrolio.helpers.analytics.LoginMethod
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Logs HTTP analytics events into an [AnalyticsTracker].
 */
internal class HttpAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsHttp {

  /**
   * The idp value comes from loginIdp.name and the method value from loginMethod.analyticsName,
   * the same pair that LoginAnalyticsTracker sends.
   */
  override fun onLoginRequest(loginIdp: LoginIdp, loginMethod: LoginMethod) {
    analyticsProvider.logEventWithExtras(
        "login_401",
        mapOf(
            "idp" to loginIdp.name,
            "method" to loginMethod.analyticsName
        )
    )
  }

  /**
   * Only the idp is attached here, so this event cannot be split by login method.
   */
  override fun onLoginResponse(loginIdp: LoginIdp) {
    analyticsProvider.logEventWithExtras(
        "intercepted_401",
        mapOf(
            "idp" to loginIdp.name
        )
    )
  }
}
