/*
 * Runs a test-taking screen: it drives a countdown from the repository's remaining-time stream,
 * fills the question list with each answer's upload status, and when the test is finished loads
 * the latest submission and shows a pass or fail result. Depending on the test's review mode, that
 * result either comes straight from the submission or comes from a reviewed copy fetched first.
 * The test and submission live in TestSubmissionRepository and are read through non-null
 * assertions, so they must be set before those getters run. Every Rx subscription goes into one
 * CompositeDisposable, which refreshView clears.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionManager
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.test.test.TestReviewMode
import com.melrolio.android.melrolio.models.ccmp.test.test.TestScoreViewMode
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.testtaking.TestResultView.ResultAction
import com.melrolio.android.melrolio.testtaking.TestQuestionsView as TestReviewView
import com.melrolio.android.melrolio.testtaking.TestQuestionsView.TestQuestionsViewAction
import com.melrolio.android.melrolio.testtaking.TimerView
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy

internal class TestReviewPresenter(
    private val testManager: TestSubmissionRepository,
    private val answerSubmissionManager: AnswerSubmissionManager,
    private val analyticsTest: AnalyticsTest
) : BasePresenter<TestReviewView>(), TestView {
    /**
     * Holds the timer, answer-status and load subscriptions together so that refreshView can drop
     * them all at once.
     */
    private val disposables = CompositeDisposable()
    /**
     * Read anew from the repository on each access, so it follows whatever submission the
     * repository holds now, and it throws if none is set.
     */
    private val currentSubmission: Submission get() = testManager.submission!!

    private val scoreViewMode: TestScoreViewMode get() = test.testScoreViewMode

    /**
     * Fetches the graded copy of h. On success the result screen gets that reviewed submission. On
     * failure it falls back to the non-reviewable result built from h, so the user still sees pass
     * or fail.
     */
    private fun loadReview(h: Submission) {
        disposables.add(
            testManager.getReviewedSubmission(h.testId, h.id)
                .subscribe(
                    { submission ->
                        requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(false))
                        // In both the success and the error branch, the pass or fail choice reads
                        // userCanSignDocument from h, not from the fetched submission.
                        if (h.userCanSignDocument) {
                            requireView().showResult(
                                ResultAction.ReviewablePassed(
                                    submission,
                                    scoreViewMode
                                )
                            )
                        } else {
                            requireView().showResult(
                                ResultAction.ReviewableFailed(
                                    submission,
                                    scoreViewMode
                                )
                            )
                        }
                    },
                    { error ->
                        com.toxicbakery.logging.Arbor.e(error)
                        requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(false))
                        if (h.userCanSignDocument) {
                            requireView().showResult(
                                ResultAction.NonReviewablePassed(
                                    h,
                                    scoreViewMode
                                )
                            )
                        } else {
                            requireView().showResult(
                                ResultAction.NonReviewableFailed(
                                    h,
                                    scoreViewMode
                                )
                            )
                        }
                    }
                )
        )
    }

    /**
     * Picks the result path from the test's review mode. When review is not allowed, the result is
     * shown at once from the submission. Both allowed modes go through loadReview and behave the
     * same here.
     */
    private fun routeSubmission(submission: Submission) {
        when (test.testReviewMode) {
            TestReviewMode.REVIEW_NOT_ALLOWED -> {
                requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(false))
                if (submission.userCanSignDocument) {
                    requireView().showResult(
                        ResultAction.NonReviewablePassed(
                            submission,
                            scoreViewMode
                        )
                    )
                } else {
                    requireView().showResult(
                        ResultAction.NonReviewableFailed(
                            submission,
                            scoreViewMode
                        )
                    )
                }
            }
            TestReviewMode.REVIEW_ALLOWED -> loadReview(submission)
            TestReviewMode.REVIEW_ALLOWED_WITH_ANSWERS -> loadReview(submission)
        }
    }

    /**
     * Runs when the countdown goes below zero. It tears down the repository's submission state,
     * cancels answer uploads for the current submission id, and then stops the timer on screen.
     */
    private fun submitTest() {
        testManager.resetSubmission()
        testManager.clearSubmission()
        testManager.finishSubmission()
        answerSubmissionManager.cancelSubmission(currentSubmission.id)
        requireView().handleTimer(TimerView.TimerAction.StopTimer)
    }

    private fun showRemainingTime(remainingMillis: Long) {
        // The value is truncated to whole seconds. For example, 125000 ms gives 125 s, which the
        // next two lines split into 2 minutes and 5 seconds.
        val elapsed = remainingMillis.toInt() / 1000
        val minutes = elapsed / 60
        val seconds = elapsed % 60
        // Single-digit seconds get a leading zero, so 2 min 5 s reads "2:05" rather than "2:5".
        // Minutes are neither padded nor capped, so 75 minutes shows as "75:00".
        val result = if (seconds < 10) {
            getString(
                R.string.test_timed_remaining_time,
                "$minutes:0$seconds"
            )
        } else {
            getString(
                R.string.test_timed_remaining_time,
                "$minutes:$seconds"
            )
        }
        requireView().handleTimer(TimerView.TimerAction.SetTimer(result))
    }

    override fun showLoading() {
        // Only reports a cancellation to analytics; nothing on screen changes.
        analyticsTest.onTestCancelled()
    }

    override fun hideLoading() {
        // Loads the latest submission, turns autosave back on, reports the result and routes to
        // the result screen. On failure it hides the spinner and shows a final error with both a
        // title and a message.
        disposables.add(
            testManager.loadLatestSubmission()
                .subscribe(
                    { submission ->
                        testManager.setAutoSave(true)
                        // Unlike refresh, the passed flag here comes from the repository's current
                        // submission rather than the loaded one, and it is reported with true.
                        analyticsTest.onTestResult(currentSubmission.passed, true)
                        routeSubmission(submission)
                    },
                    { error ->
                        com.toxicbakery.logging.Arbor.e(error)
                        requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(false))
                        requireView().dispatch(
                            TestQuestionsViewAction.ShowFinalError(
                                getString(R.string.general_error_test_submission_failure_title),
                                getString(R.string.general_error_test_submission_failure_message)
                            )
                        )
                    }
                )
        )
    }

    override fun showError() {
        // Gives the question list a copy of the questions along with the current statuses. It then
        // keeps the list up to date by forwarding each later status change for this submission.
        val questions = currentSubmission.questions
        val answerStatuses =
            answerSubmissionManager.getAnswerStatuses(currentSubmission.id).toMutableList()
        requireView().dispatch(
            TestQuestionsViewAction.SetQuestionsAdapter(
                questions = ArrayList(questions),
                answerStatuses = answerStatuses
            )
        )
        disposables.add(
            answerSubmissionManager.getAnswerStatusStream()
                .filter({
                    // The stream carries updates for every submission; the id in the pair's first
                    // item keeps only this one's.
                    it.first == currentSubmission.id
                })
                .doOnNext({ (_, statusData) ->
                    requireView().dispatch(
                        TestQuestionsViewAction.UpdateAnswerStatus(statusData)
                    )
                })
                .subscribe()
        )
    }

    override fun refreshView() {
        // clear disposes the subscriptions but leaves the CompositeDisposable usable, so later
        // calls can still add new ones.
        super.refreshView()
        disposables.clear()
    }

    override fun showSubmitted() {
        // Sets the countdown text only for timed tests; a limit of 0 or below leaves the timer
        // untouched.
        if (testManager.timeLimit > 0) {
            showRemainingTime(testManager.timeLimit)
        }
    }

    override fun showCancelled() {
        analyticsTest.onTestPaused()
    }

    /**
     * Throws if the repository has no test loaded; scoreViewMode and routeSubmission both read
     * through this getter.
     */
    override val test: Test
        get() = testManager.test!!

    override fun attachView(view: TestReviewView) {
        super.attachView(view)
        // A negative remaining time means the clock has run out, so the submission is torn down;
        // zero or more just updates the countdown text. An error is only logged, and it ends the
        // timer stream.
        disposables.add(
            testManager.observeTimeRemaining()
                .subscribe({ remainingMillis ->
                    if (remainingMillis < 0) {
                        submitTest()
                    } else {
                        showRemainingTime(remainingMillis)
                    }
                }, { com.toxicbakery.logging.Arbor.e(it) })
        )
    }

    override fun refresh() {
        // Shows the spinner first. If any answer is still pending upload, finishing is refused: an
        // error is shown and the spinner is hidden again.
        requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(true))
        val pendingQuestions = answerSubmissionManager.getAnswerStatuses(currentSubmission.id)
            .filter { it == AnswerStatus.PENDING }
        if (pendingQuestions.isNotEmpty()) {
            requireView().dispatch(
                TestQuestionsViewAction.ShowError(
                    getString(R.string.general_error_test_submission_failure_message)
                )
            )
            requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(false))
        } else {
            // With no answer pending, it loads the final submission and clears the repository's
            // in-progress state. It then turns autosave back on, reports the loaded submission's
            // result and routes to the result screen.
            disposables.add(
                testManager.loadLatestSubmission()
                    .subscribe({ submission ->
                        testManager.finishSubmission()
                        testManager.resetSubmission()
                        testManager.clearSubmission()
                        testManager.setAutoSave(true)
                        analyticsTest.onTestResult(submission.passed, false)
                        routeSubmission(submission)
                    }) { error ->
                        com.toxicbakery.logging.Arbor.e(error)
                        // On a load failure the spinner is hidden and the same submission-failure
                        // message is shown, leaving the user on the question screen.
                        requireView().dispatch(TestQuestionsViewAction.ToggleLoadingVisibility(false))
                        requireView().dispatch(
                            TestQuestionsViewAction.ShowError(
                                getString(R.string.general_error_test_submission_failure_message)
                            )
                        )
                    }
            )
        }
    }

    // Stand-in view that ignores every call while no real view is attached.
    override fun createView(): TestReviewView =
        Proxy.newProxyInstance(
            TestReviewView::class.java.classLoader,
            arrayOf(TestReviewView::class.java),
            NoopInvocationHandler
        ) as TestReviewView
}
