/*
 * Defines the test screen's contract as one dispatch method taking sealed actions. They set intro
 * texts, warn about an active test, show or load a reviewed submission, clear the form, show the
 * intro or begin the test.
 */
package com.melrolio.android.melrolio.testtaking

import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TestView : MvpView {
	fun dispatch(viewAction: TestViewAction)

	sealed class TestViewAction {
		data class SetTestTitle(val title: String) : TestViewAction()
		// The question count and allotted time arrive as strings, not numbers.
		data class SetNumQuestions(val numQuestions: String) : TestViewAction()
		data class SetAllottedTime(val allottedTime: String) : TestViewAction()
		data class SetTestDescription(val description: String) : TestViewAction()
		data class SetTakeTestButtonText(val buttonText: String) : TestViewAction()
		data class NotifyUserOfActiveTest(val activeTestDocumentId: String) : TestViewAction()
		data class ShowPreviousSubmission(val reviewedSubmission: ReviewedSubmission) : TestViewAction()
		data class ToggleReviewSubmissionLoading(val isLoading: Boolean) : TestViewAction()
		data class ToggleBeginTestLoading(val isLoading: Boolean) : TestViewAction()
		// Actions without arguments are singleton objects, so a when can match them without a type
		// check.
		object ClearTestForm : TestViewAction()
		object ShowTestIntro : TestViewAction()
		object BeginTest : TestViewAction()
	}
}
