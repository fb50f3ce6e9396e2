/*
 * Maps each test lifecycle callback to one fixed analytics event name and logs it directly on the
 * tracker, without a withSiteAndUser block. Only onTestResult attaches extras; every other
 * callback passes just the event name.
 */
package com.melrolio.android.melrolio.helpers.analytics.tracking

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.helpers.analytics.di.AnalyticsTracker

/**
 * Logs test analytics events into an [AnalyticsTracker].
 */
internal class TestAnalyticsTracker(private val analyticsProvider: AnalyticsTracker) : AnalyticsTest {

  override fun onTestStarted() {
    // This is called with only an event name, so logEventWithExtras must supply a default for its
    // extras argument.
    analyticsProvider.logEventWithExtras("test_continue")
  }

  override fun onTestPaused() {
    analyticsProvider.logEventWithExtras("test_question_navigate")
  }

  override fun onTestResumed() {
    analyticsProvider.logEventWithExtras("test_begin")
  }

  override fun onTestCancelled() {
    analyticsProvider.logEventWithExtras("test_review_questions")
  }

  override fun onTestFinished() {
    analyticsProvider.logEventWithExtras("test_review")
  }

  /**
   * Both flags go in as Booleans, so a call with success false and auto true logs test_submit with
   * success=false and auto=true.
   */
  override fun onTestResult(success: Boolean, auto: Boolean) {
    analyticsProvider.logEventWithExtras(
        "test_submit",
        mapOf(
            "success" to success,
            "auto" to auto
        )
    )
  }

  override fun onTestNext() {
    analyticsProvider.logEventWithExtras("test_retake")
  }

  override fun onTestRestarted() {
    analyticsProvider.logEventWithExtras("test_open_document")
  }

  override fun onTestReset() {
    analyticsProvider.logEventWithExtras("view_test")
  }
}
