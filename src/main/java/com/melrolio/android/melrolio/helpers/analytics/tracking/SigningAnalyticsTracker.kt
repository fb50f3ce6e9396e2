/*
 * Reports each stage of a signing flow (attempt, success and failure) as analytics events logged
 * inside withSiteAndUser blocks. Every event carries the signing method's serializedValue under
 * the method key, so the three events can be joined on that value.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.helpers.analytics.SigningMethod
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Logs signing analytics events into an [AnalyticsTracker].
 */
internal class SigningAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsSigning {

  override fun onSigningStarted(method: SigningMethod) {
    analyticsProvider.withSiteAndUser {
      logEventWithExtras(
          "signature_attempt",
          mapOf(
              "method" to method.serializedValue
          )
      )
    }
  }

  override fun onSigningCompleted(method: SigningMethod) {
    analyticsProvider.withSiteAndUser {
      logEventWithExtras(
          "sign",
          mapOf(
              "method" to method.serializedValue
          )
      )
    }
  }

  /**
   * Only the failure event adds error_code, and it passes the given string through without any
   * mapping.
   */
  override fun onSigningFailed(method: SigningMethod, errorCode: String) {
    analyticsProvider.withSiteAndUser {
      logEventWithExtras(
          "signature_error",
          mapOf(
              "method" to method.serializedValue,
              "error_code" to errorCode
          )
      )
    }
  }
}
