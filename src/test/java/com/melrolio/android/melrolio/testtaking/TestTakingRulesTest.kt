/*
 * Tests the rules beneath test taking directly on the app's managers and presenters, without the
 * screens. begin() sets up the repository and the answer manager the way starting a test does, and
 * it must come before any status is set or read. Presenters come from a container that extends the
 * app's own with the screen's module. They report to small view classes that only keep what they
 * receive. The answer worker is built with hand-made WorkerParameters and run synchronously, and
 * the timer test moves time forward through the main looper.
 */
package com.melrolio.android.melrolio.testtaking

import android.content.Context
import android.os.Looper
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.gson.Gson
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionManager
import com.melrolio.android.melrolio.managers.tests.AnswerSubmissionWorker
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.question.Question
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test as QuizTest
import com.melrolio.android.melrolio.presenter.document.TestPresenter
import com.melrolio.android.melrolio.presenter.document.TestView
import com.melrolio.android.melrolio.presenter.document.testReviewModule
import com.melrolio.android.melrolio.presenter.document.testRootModule
import com.melrolio.android.melrolio.testtaking.TestQuestionsView.TestQuestionsViewAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date
import java.util.UUID

/** The rules taking a test rests on: what submitting checks, how an answer upload ends, the time running out. */
class TestTakingRulesTest : AppStartTest() {
    /**
     * These are getters, not stored values, so each read goes to the current application's
     * container.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val tests get() = QuizSteps.tests
    private val answers get() = (app as DIAware).di.direct.instance<AnswerSubmissionManager>()

    /** The signed-in app (its container holds the session the test calls use). */
    @Before
    fun signIn() {
        // The server is reset before signing in, so the session is made against fresh data.
        AppStart.server!!.reset()
        AppSignIn.signIn()
    }

    /** Begins test-fire on the briefing as the app does: a new submission, held with its test, answers tracked. */
    private fun begin(): Submission {
        val submission = tests.createNewSubmission("test-fire", DocumentRevisionBody("r-briefing-1")).blockingGet()
        tests.test = tests.loadTest("test-fire", "r-briefing-1").blockingGet()
        tests.submission = submission
        // Starts status tracking for the submission; the status calls below rely on it.
        answers.startSubmission(submission)
        return submission
    }

    @Test
    fun submittingIsRefusedWhileAnAnswerIsStillPending() {
        val submission = begin()
        answers.submitAnswers("test-fire", submission.id, listOf(AnswerBody("q-1", mutableListOf(1), null))).blockingGet()
        // The statuses are set by hand, with q-1 answered and q-2 still pending, and the pending
        // one must block the submit.
        answers.setAnswerStatus(submission.id, "q-1", AnswerStatus.ANSWERED)
        answers.setAnswerStatus(submission.id, "q-2", AnswerStatus.PENDING)
        val screen = SubmitScreen(app)
        // The presenter comes from a container that adds the review module to the app's own
        // bindings.
        val presenter = DI { extend((app as DIAware).di); import(testReviewModule) }.direct.instance<TestView>()
        // The view is attached before refresh, so every action reaches it.
        presenter.attachView(screen)

        // The expected actions are loading on, the submission-failure error and loading off, in
        // that order.
        presenter.refresh()
        AppStart.settle()
        val refused = app.getString(R.string.general_error_test_submission_failure_message)
        assertEquals(listOf(TestQuestionsViewAction.ToggleLoadingVisibility(true), TestQuestionsViewAction.ShowError(refused),
            TestQuestionsViewAction.ToggleLoadingVisibility(false)), screen.actions)
        // The server still holds the submission as in progress, so nothing was submitted.
        assertEquals("InProgress", tests.getCurrentSubmission("test-fire", submission.id).blockingGet().status)
    }

    @Test
    fun theAnswerWorkerSavesRefusesOrRetries() {
        val submission = begin()
        // The main looper is idled after doWork, so anything the worker posted there has run
        // before a status is read.
        fun work(input: Data): Result = AnswerSubmissionWorker(app, parameters(input)).doWork()
            .also { shadowOf(Looper.getMainLooper()).idle() }
        // The input keys are test_id, submission_id and answers, the last holding a JSON array of
        // AnswerBody.
        fun send(vararg answer: AnswerBody) = work(Data.Builder().putString("test_id", "test-fire").putString("submission_id", submission.id)
            .putString("answers", Gson().toJson(answer)).build())
        // Maps, for example, "q-3" to index 2 of the status list, which is in question order.
        fun status(question: String) = answers.getAnswerStatuses(submission.id)[question.removePrefix("q-").toInt() - 1]

        // Input without the keys fails outright rather than asking for a retry.
        assertEquals(Result.failure(), work(Data.EMPTY))
        // A good answer succeeds, marks q-1 answered and is saved on the server with choice 2
        // selected.
        assertEquals(Result.success(), send(AnswerBody("q-1", mutableListOf(2), null)))
        assertEquals(AnswerStatus.ANSWERED, status("q-1"))
        val saved = tests.getCurrentSubmission("test-fire", submission.id).blockingGet().questions.first { it.id == "q-1" }
        assertEquals(listOf(2), saved.answerChoices.filter { it.selected }.map { it.id })

        tests.loadLatestSubmission().blockingGet()
        // After the latest submission is loaded again, an answer for q-3 is refused: the result is
        // failure and its status is FAILED.
        assertEquals(Result.failure(), send(AnswerBody("q-3", mutableListOf(1), null)))
        assertEquals(AnswerStatus.FAILED, status("q-3"))

        AppStart.serverDown()
        try {
            // With the server unreachable the worker asks for a retry, and the answer stays
            // pending.
            assertEquals(Result.retry(), send(AnswerBody("q-2", mutableListOf(2), null)))
            assertEquals(AnswerStatus.PENDING, status("q-2"))
        } finally {
            // The server is restored in finally, so a failed assertion does not leave it down for
            // later tests.
            AppStart.serverUp()
        }
    }

    @Test
    fun whenTheTimeRunsOutTheQuestionsStopAndTheCountdownEnds() {
        tests.test = QuizTest(id = "test-fire", timedSeconds = 2)
        // The submission starts now with a 2-second allowance, so the limit falls inside the
        // looper time below.
        tests.submission = Submission(id = "sub-timed", testId = "test-fire", startedOn = Date(), questions = listOf(Question(id = "q-1", order = 1)))
        val screen = QuestionScreen(app)
        val presenter = DI { extend((app as DIAware).di); import(testRootModule) }.direct.instance<TestPresenter>()
        presenter.attachView(screen)
        // The view is attached first, then the test is started, then the timer is observed, so
        // every timer action reaches the screen.
        presenter.startTest(Document(id = "d-briefing"))
        presenter.startTimerObservation()

        // At 1.5 s of the 2 s allowed, only SetTimer actions have come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(tests.isFinished())
        assertTrue(screen.timer.isNotEmpty() && screen.timer.all { it is TimerView.TimerAction.SetTimer })
        // At 3.5 s the time is out and the last action is StopTimer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(TimerView.TimerAction.StopTimer, screen.timer.last())
        assertFalse(tests.isFinished())
    }


    /** What WorkManager hands a worker it runs, for a worker run here directly (work-testing 2.7.1 is not served). */
    private fun parameters(input: Data) = WorkerParameters(UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(),
        0, Runnable::run, WorkManagerTaskExecutor(Runnable::run), WorkerFactory.getDefaultWorkerFactory(),
        ProgressUpdater { _, _, _ -> SettableFuture.create<Void>() }, ForegroundUpdater { _, _, _ -> SettableFuture.create<Void>() })

    /** The submit screen (TestReviewActivity's view): keeps what the presenter hands it. */
    private class SubmitScreen(private val context: Context) : TestQuestionsView {
        // The actions are kept in arrival order, so the test can compare the whole sequence.
        val actions = mutableListOf<TestQuestionsViewAction>()
        override fun dispatch(viewAction: TestQuestionsViewAction) { actions += viewAction }
        override fun showResult(result: TestResultView.ResultAction) = Unit
        override fun handleTimer(action: TimerView.TimerAction) = Unit
        // Strings come from the real resources, so the error compares equal to the resource text.
        override fun getString(res: Int): String = context.getString(res)
        override fun getString(res: Int, vararg args: Any?): String = context.getString(res, *args)
    }

    /** The question pager (TestRootFragment's view): keeps the timer actions. */
    private class QuestionScreen(private val context: Context) : TestTakingView {
        /**
         * Only timer actions are kept; other view actions are dropped.
         */
        val timer = mutableListOf<TimerView.TimerAction>()
        override fun dispatch(viewAction: TestTakingView.ViewAction) = Unit
        override fun handleTimer(action: TimerView.TimerAction) { timer += action }
        override fun getString(res: Int): String = context.getString(res)
        override fun getString(res: Int, vararg args: Any?): String = context.getString(res, *args)
    }
}
