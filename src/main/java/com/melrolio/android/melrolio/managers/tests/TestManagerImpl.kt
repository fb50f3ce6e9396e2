/*
 * Keeps the state of one test session in a shared test store and passes network requests for
 * tests, previews and submissions to the test API, unwrapping each response with the
 * response-wrapper transformer. Three subjects carry events: progress indexes and submitted
 * signals pass straight through, and the countdown timer publishes the time remaining to the
 * third. Setting the time limit starts a timer whose ticks are also copied into the store.
 * Finishing a submission cancels that timer, drops those subscriptions and clears the saved end
 * time. Settings hold the active document id and the timer end.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.api.TestAPI
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.rxtext.util.CountdownUpdateTimer
import com.melrolio.android.melrolio.store2.TestSessionState as TestStore
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit

/**
 * Every store-backed property reads and writes the one injected store, so other holders of that
 * store see the same submission, test, timer and flags.
 */
internal class TestManagerImpl(
        private val testAPI: TestAPI,
        private val nextQuestionSubject: Subject<Unit>,
        private val goToQuestionSubject: Subject<Int>,
        private val timerUpdateSubject: Subject<Long>,
        private val settingsManager: SettingsStore,
        private val testStore: TestStore
) : TestSubmissionRepository {

    /**
     * Holds the subscriptions that copy timer ticks into the store; clear() unsubscribes them but
     * leaves the container usable, so a later startTimer can add again.
     */
    private val disposables = CompositeDisposable()

    // The running countdown is kept in the test store.
    private var timer: CountdownUpdateTimer?
        get() = testStore.status
        set(value) {
            testStore.status = value
        }

    /**
     * True only while a timer object exists and the store's finished flag is false; after
     * finishSubmission nulls the timer it stays false until a new time limit is set.
     */
    override fun isFinished(): Boolean {
        return timer != null && !isSubmitted
    }

    override fun observeAnswerCount(): Observable<Int> = goToQuestionSubject


    override fun observeTimeRemaining(): Observable<Long> = timerUpdateSubject


    /**
     * Shares the store's finished flag with setAutoSave, so setAutoSave(true) makes this true.
     */
    override val isSubmitted: Boolean
        get() = testStore.finished

    override fun observeSubmitted(): Observable<Unit> = nextQuestionSubject

    /**
     * Emits on the same subject that observeSubmitted returns, so subscribers there receive this
     * as a submitted signal; a PublishSubject reaches only current subscribers.
     */
    override fun clearTest() {
        nextQuestionSubject.onNext(Unit)
    }

    /**
     * The index goes to the subject that observeAnswerCount returns.
     */
    override fun setProgress(index: Int) {
        goToQuestionSubject.onNext(index)
    }


    override var submission: Submission?
        get() = testStore.submission
        set(submission) {
            testStore.submission = submission
        }


    override fun createNewSubmission(testId: String, body: DocumentRevisionBody): Single<Submission> {
        return testAPI.createNewSubmission(testId, body)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override fun loadLatestSubmission(): Single<Submission> {
        // Throws NullPointerException when no submission is stored, before any request is built;
        // the stored test id and submission id choose what submitTest sends.
        val submission = testStore.submission!!
        return testAPI.submitTest(submission.testId, submission.id)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override fun getCurrentSubmission(testId: String, submissionId: String): Single<Submission> {
        return testAPI.getCurrentSubmission(testId, submissionId)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override fun getReviewedSubmission(testId: String, submissionId: String): Single<ReviewedSubmission> {
        return testAPI.getReviewedSubmission(testId, submissionId)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    /**
     * Order matters: cancelling stops ticks, nulling makes isFinished false, clearing stops copies
     * into the store, and resetSubmission then clears the saved end and sets startTime to 0.
     */
    override fun finishSubmission() {
        timer?.cancel()
        timer = null
        disposables.clear()
        resetSubmission()
    }

    override fun removeSubmission(value: String) {
        settingsManager.setActiveTestDocumentId(value)
    }

    override fun clearSubmission() {
        settingsManager.clearActiveTestDocumentId()
    }

    override fun loadTest(testId: String, documentRevisionId: String): Single<Test> {
        return testAPI.getTest(testId, documentRevisionId)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }

    override var test: Test?
        get() = testStore.test
        set(value) {
            testStore.test = value
        }

    /**
     * Starts a countdown that publishes its updates to [timerUpdateSubject]
     * and keeps the latest update in the test store.
     */
    private fun startTimer(millisInFuture: Long) {
        // Cancelling first keeps an earlier countdown from still publishing to the shared subject.
        timer?.cancel()
        // The interval argument is TimeUnit.SECONDS.toMillis(1), that is 1000 milliseconds.
        timer = CountdownUpdateTimer(millisInFuture, TimeUnit.SECONDS.toMillis(1), timerUpdateSubject)
        timer?.start()
        // Each call adds one more subscription; only finishSubmission removes them. Values are
        // stored on the main thread as startTime, which the timeLimit getter then returns.
        disposables.add(observeTimeRemaining()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { seconds -> testStore.startTime = seconds })
    }

    /**
     * Saves the given value as the last test end time in the settings.
     *
     * @param timeLimitSeconds The value to save
     */
    override fun setStartTime(timeLimitSeconds: Long) {
        settingsManager.setActiveTestTimerEnd(timeLimitSeconds)
    }

    override fun resetSubmission() {
        settingsManager.clearActiveTestTimerEnd()
        // Leaves startTime at 0 rather than null, so timeLimit reads 0 afterwards, not -1.
        testStore.startTime = 0L
    }

    /**
     * @return the timer value kept in the test store (if present), otherwise -1
     */
    private val timeLimitSeconds: Long
        get() = testStore.startTime ?: -1L

    /**
     * Setting it starts the countdown from the given millis; reading it gives [timeLimitSeconds].
     */
    override var timeLimit: Long
        get() = timeLimitSeconds
        set(value) = startTimer(value)

    /**
     * Writes the same finished flag that isSubmitted and isFinished read.
     */
    override fun setAutoSave(autoSave: Boolean) {
        testStore.finished = autoSave
    }

    /**
     * Load a test preview
     *
     * @param testId             The ID of the test to get the preview for.
     * @param documentRevisionId The ID of the document revision to get the preview for.
     * @return A single observable loading the test preview.
     */
    override fun loadTestPreview(testId: String, documentRevisionId: String): Single<TestPreview> {
        // Passes the serialized name of DOCUMENT_REVISION as the object type, so the preview is
        // requested for a document revision.
        return testAPI.previewTest(testId, ObjectType.DOCUMENT_REVISION.serializedName, documentRevisionId)
                .compose(ResponseWrapper.SingleResponseTransformer())
    }
}
