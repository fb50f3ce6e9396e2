package com.melrolio.android.melrolio.helpers.analytics

/**
 * Test lifecycle events, from start through grading, restart and reset.
 */
interface AnalyticsTest {
	/**
	 * A test has started.
	 */
	fun onTestStarted()

	/**
	 * A test has paused.
	 */
	fun onTestPaused()

	/**
	 * A test has resumed.
	 */
	fun onTestResumed()

	/**
	 * A test has been cancelled.
	 */
	fun onTestCancelled()

	/**
	 * A test has been completed.
	 */
	fun onTestFinished()

	/**
	 * A test has been graded.
	 * @param success `true` if the test was passed; otherwise `false`.
	 * @param auto `true` if the grading was automatic; otherwise `false`.
	 */
	fun onTestResult(success: Boolean, auto: Boolean)

	/**
	 * The next test question has been reached.
	 */
	fun onTestNext()

	/**
	 * The test has been restarted.
	 */
	fun onTestRestarted()

	/**
	 * The test has been reset.
	 */
	fun onTestReset()
}
