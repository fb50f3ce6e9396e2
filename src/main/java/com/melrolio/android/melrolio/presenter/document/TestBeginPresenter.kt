/*
 * Drives the screen shown before a test is taken. It fills the view with the test's time limit,
 * question count, title, description and button label, then opens or resumes a submission when the
 * user picks the test. Requests go through TestSubmissionRepository, whose current submission is
 * set on success, and results are reported as TestViewActions dispatched to the view. Failures in
 * all three request paths dispatch BeginTest. Every subscription sits in one CompositeDisposable
 * that refreshView clears.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import com.melrolio.android.melrolio.models.ccmp.test.test.TestStatus
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.testtaking.TestView as TestBeginView
import com.melrolio.android.melrolio.testtaking.TestView.TestViewAction
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

class TestBeginPresenter(
    private val testManager: TestSubmissionRepository,
    private val analyticsTest: AnalyticsTest,
    private val requirementsEventBus: EventBus<DocumentRequirementEvent>
) : BasePresenter<TestBeginView>() {

    /**
     * Holds the submission and review subscriptions so that refreshView can cancel them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Fetches the submission named by the preview's last submission id and stores it as the
     * repository's current submission before any view or bus update.
     */
    private fun resumeSubmission(testPreview: TestPreview) {
        disposables.add(
            testManager.getCurrentSubmission(testPreview.test.id, testPreview.lastSubmission.id)
                .subscribe({ submission ->
                    testManager.submission = submission
                    // Open-book tests post RequirementsClosed on the requirements bus instead of
                    // clearing the test form in the view.
                    if (testPreview.test.openBook) {
                        requirementsEventBus.post(DocumentRequirementEvent.RequirementsClosed)
                    } else {
                        view.dispatch(TestViewAction.ClearTestForm)
                    }
                    analyticsTest.onTestStarted()
                },
                    { e ->
                        Arbor.e(e)
                        // On failure, the error is logged and the view receives BeginTest rather
                        // than ClearTestForm.
                        view.dispatch(TestViewAction.BeginTest)
                    }
                ))
    }

    /**
     * Creates a submission tied to the given document revision; unlike the resume path, its
     * analytics call depends on the preview status through logTestStart.
     */
    private fun startNewSubmission(testPreview: TestPreview, documentRevisionId: String) {
        val body = DocumentRevisionBody(documentRevisionId)
        val test = testPreview.test

        disposables.add(
            testManager.createNewSubmission(test.id, body)
                .subscribe({ submission ->
                    testManager.submission = submission
                    if (test.openBook) {
                        requirementsEventBus.post(DocumentRequirementEvent.RequirementsClosed)
                    } else {
                        view.dispatch(TestViewAction.ClearTestForm)
                    }
                    // The status here is never IN_PROGRESS, because onTestSelected routes that
                    // status to resumeSubmission.
                    logTestStart(testPreview.submissionStatus)
                }, { e ->
                    Arbor.e(e)
                    view.dispatch(TestViewAction.BeginTest)
                })
        )
    }

    private fun formatTimeLimit(seconds: Int): String {
        return when (seconds) {
            // Zero seconds means the test has no limit, so the unlimited string resource is shown.
            0 -> getString(R.string.test_unlimited)
            else -> {
                // toMinutes truncates, so 90 seconds gives "1 min" and 150 seconds gives "2 mins".
                val minutes = TimeUnit.SECONDS.toMinutes(seconds.toLong())
                if (minutes == 1L) "$minutes min" else "$minutes mins"
            }
        }
    }

    private fun logTestStart(status: TestStatus) {
        // Calls onTestResumed for AWAITING_START and onTestNext for AWAITING_RETRY; any other
        // status logs nothing.
        if (status == TestStatus.AWAITING_START) {
            analyticsTest.onTestResumed()
        } else if (status == TestStatus.AWAITING_RETRY) {
            analyticsTest.onTestNext()
        }
    }

    override fun refreshView() {
        super.refreshView()
        // Cancels any pending submission and review requests so their callbacks no longer dispatch
        // to the view.
        disposables.clear()
    }

    fun onTestSelected(testPreview: TestPreview, documentRevisionId: String) {
        val status = testPreview.submissionStatus
        when (status) {
            // Only IN_PROGRESS reuses the existing submission; every other status, AWAITING_RETRY
            // included, creates a new submission for documentRevisionId.
            TestStatus.IN_PROGRESS -> resumeSubmission(testPreview)
            else -> startNewSubmission(testPreview, documentRevisionId)
        }
    }

    /**
     * Picks the button label: continue for IN_PROGRESS, retake for AWAITING_RETRY, and begin for
     * every other status.
     */
    private fun buttonLabelFor(status: TestStatus): String {
        return when (status) {
            TestStatus.IN_PROGRESS -> {
                val resumeLabel = getString(R.string.test_begin_test_button_continue)
                resumeLabel
            }
            TestStatus.AWAITING_RETRY -> {
                val retakeLabel = getString(R.string.test_retake_test)
                retakeLabel
            }
            else -> {
                val beginLabel = getString(R.string.test_begin_test_button_begin)
                beginLabel
            }
        }
    }

    /**
     * Builds a proxy TestBeginView whose every call goes to NoopInvocationHandler.
     */
    override fun createView(): TestBeginView =
        Proxy.newProxyInstance(
            TestBeginView::class.java.classLoader,
            arrayOf(TestBeginView::class.java),
            NoopInvocationHandler
        ) as TestBeginView

    fun showTestPreview(testPreview: TestPreview) {
        val test = testPreview.test
        val timedSeconds = test.timedSeconds

        // Each field is dispatched as its own action, so a timedSeconds of 0 reaches the view as
        // the unlimited label.
        view.dispatch(TestViewAction.SetAllottedTime(formatTimeLimit(timedSeconds)))
        view.dispatch(TestViewAction.SetTakeTestButtonText(buttonLabelFor(testPreview.submissionStatus)))
        view.dispatch(TestViewAction.SetNumQuestions(test.questionCount.toString()))
        view.dispatch(TestViewAction.SetTestDescription(test.description))
        view.dispatch(TestViewAction.SetTestTitle(test.name))

        // The intro appears only when a retry is pending and the test allows review.
        if (testPreview.submissionStatus == TestStatus.AWAITING_RETRY && testPreview.test.allowReview) {
            view.dispatch(TestViewAction.ShowTestIntro)
        }
    }

    /**
     * Only configures the repository by storing the test and turning autosave off; it starts no
     * request and dispatches nothing to the view.
     */
    fun startTest(test: Test) {
        testManager.test = test
        testManager.setAutoSave(false)
    }

    fun loadReviewedSubmission(testId: String, submissionId: String) {
        // The loading state is shown before the request and is hidden again on both success and
        // failure.
        view.dispatch(TestViewAction.ToggleReviewSubmissionLoading(isLoading = true))
        disposables.add(
            testManager.getReviewedSubmission(testId, submissionId)
                .subscribe(
                    { reviewedSubmission: ReviewedSubmission ->
                        view.dispatch(TestViewAction.ShowPreviousSubmission(reviewedSubmission))
                        view.dispatch(TestViewAction.ToggleReviewSubmissionLoading(isLoading = false))

                    },
                    {
                        view.dispatch(TestViewAction.ToggleReviewSubmissionLoading(isLoading = false))
                        // After the loader is hidden, an error falls back to BeginTest without
                        // being logged.
                        view.dispatch(TestViewAction.BeginTest)
                    }
                ))
    }
}
