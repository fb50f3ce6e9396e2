/*
 * Drives a test-taking screen by computing remaining time from the test limit and submission
 * start, and by relaying repository observables to the view. startTest must run after the
 * repository holds both a submission and a test, because the submission and test getters force
 * non-null values. View subscriptions and timer subscriptions live in separate
 * CompositeDisposables. This lets refreshView and stopTimerObservation release each group
 * independently. The timer stream either renders minutes and seconds or, on a negative value,
 * finishes the test and stops the timer.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.encryption.MenuManager
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionManager
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.testtaking.TestTakingView
import com.melrolio.android.melrolio.testtaking.TimerView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.disposables.CompositeDisposable
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

class TestPresenter(private val testManager: TestSubmissionRepository,
                    private val answerSubmissionManager: AnswerSubmissionManager,
                    private val menuManager: MenuManager,
                    private val analyticsTest: AnalyticsTest): BasePresenter<TestTakingView>() {

    /**
     * Holds the submitted and answer-count subscriptions added in attachView. refreshView clears
     * it.
     */
    private val viewDisposables = CompositeDisposable()
    /**
     * Holds the time-remaining subscriptions. Only stopTimerObservation clears it.
     */
    private val timerDisposables = CompositeDisposable()

    /**
     * Computes milliseconds left as the limit minus the time since startedOn. For example, with
     * timedSeconds 600 and a start 90 s ago, the result is 600000 − 90000 = 510000. If the elapsed
     * time exceeds the limit, the result is negative.
     */
    private fun computeRemainingMillis(): Long {
        val now = System.currentTimeMillis()
        val seconds = test.timedSeconds
        val limit = TimeUnit.SECONDS.toMillis(seconds.toLong())

        //  Without a start time, no time has elapsed yet.
        val startTime = testManager.submission?.startedOn?.time ?: now
        val elapsed = now - startTime

        return when {

            //  Test is over if we have reached a time limit of 0.
            limit == 0L -> 0L

            //  Subtract the time already elapsed.
            elapsed >= 0L -> limit - elapsed

            //  The start time lies in the future; keep the full limit.
            else -> limit
        }
    }

    private fun isOpenBook() = test.openBook

    /**
     *  Finishes the test and cleans up any unsaved answers for the test.
     */
    private fun finishTest() {
        testManager.clearSubmission()
        testManager.resetSubmission()
        testManager.finishSubmission()
        answerSubmissionManager.cancelSubmission(submission.id)
        view.handleTimer(TimerView.TimerAction.StopTimer)
    }

    private fun showRemainingTime(remainingMillis: Long) {
        // For example, 125000 ms gives minutes 2 and seconds 125 % 60 = 5. That renders as "
        // 2:05", with the leading space and zero padding below 10.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % 60

        val timeStampString = when {
            seconds < 10 -> " $minutes:0$seconds"
            else -> " $minutes:$seconds"
        }

        view.handleTimer(TimerView.TimerAction.SetTimer(getString(R.string.test_timed_remaining_time, timeStampString)))
    }

    override fun refreshView() {
        super.refreshView()

        // Clears the view subscriptions after the base refresh. CompositeDisposable stays usable
        // for later adds.
        viewDisposables.clear()
    }

    override fun attachView(view: TestTakingView) {
        super.attachView(view)

        viewDisposables.add(testManager.observeSubmitted()
                .subscribe {
                    view.dispatch(TestTakingView.ViewAction.Dismiss)
                })

        viewDisposables.add(testManager.observeAnswerCount()
                .subscribe {
                    view.dispatch(TestTakingView.ViewAction.SetTestPosition(it))
                })

    }

    /**
     * The !! throws if the repository has no submission at the time of access.
     */
    val submission: Submission
        get() = testManager.submission!!

    val test: Test
        get() = testManager.test!!

    val isInProgress: Boolean
        get() = testManager.isSubmitted

    override fun createView(): TestTakingView {
        return Proxy.newProxyInstance(TestTakingView::class.java.classLoader,
                arrayOf(TestTakingView::class.java), NoopInvocationHandler) as TestTakingView
    }

    /**
     * With 510000 ms left, timeLimit becomes 510000 and the start time becomes now + 510000.
     * Otherwise, including a zero limit, the submission is finished, cleared and reset.
     */
    fun startTest(documentRoot: Document) {
        answerSubmissionManager.startSubmission(this.submission)
        view.dispatch(TestTakingView.ViewAction.SetSubmission(this.submission))
        val timeRemaining = computeRemainingMillis()

        if (timeRemaining > 0L) {
            testManager.timeLimit = timeRemaining
            testManager.setStartTime(System.currentTimeMillis() + timeRemaining)
            testManager.removeSubmission(documentRoot.id)
        }
        else {
            testManager.finishSubmission()
            testManager.clearSubmission()
            testManager.resetSubmission()
        }
    }

    fun showOpenBookMenu() {
        // Closed-book tests leave the menu unchanged.
        if (isOpenBook()) {
            menuManager.swapMenu(R.menu.menu_test_open_book)
        }
    }

    /**
     * Stops the timer.
     */
    fun stopTimer() {
        testManager.finishSubmission()
    }

    /**
     * Starts the timed observation, to display remaining time while the test is in progress.
     */
    fun startTimerObservation() {
        // Each call adds another subscription, so calling twice without stopTimerObservation
        // renders every tick twice. A value of 0 still renders " 0:00". Only negative values
        // finish the test.
        timerDisposables.add(testManager.observeTimeRemaining()
                .subscribe {
                    if (it < 0L) {
                        finishTest()
                    }
                    else {
                        showRemainingTime(it)
                    }
                })
    }

    /**
     * Logs that the test has been paused.
     */
    fun logTestEvent() {
        analyticsTest.onTestPaused()
    }


    /**
     * Stops the timed observation.
     */
    fun stopTimerObservation() {
        // Disposes the timer subscriptions while keeping the container reusable for a later
        // startTimerObservation.
        timerDisposables.clear()
    }
}
