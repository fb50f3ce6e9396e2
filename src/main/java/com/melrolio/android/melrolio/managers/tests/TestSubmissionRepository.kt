/*
 * Declares the repository for one test attempt. It holds the loaded test, its current submission
 * and the time limit, and it loads tests and submissions. It also records progress and start time,
 * and emits answer counts, remaining time and a submitted signal.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import io.reactivex.Observable
import io.reactivex.Single

interface TestSubmissionRepository {

    var submission: Submission?

    var test: Test?

    var timeLimit: Long

    /**
     * Both loaders take a guest session id alongside the test id, and each Single delivers either
     * one result or one error.
     */
    fun loadTest(testId: String, guestSessionId: String): Single<Test>

    fun loadTestPreview(testId: String, guestSessionId: String): Single<TestPreview>

    /**
     * Requests the completion of the current submission and emits the completed one.
     */
    fun loadLatestSubmission(): Single<Submission>

    /**
     * Starts a submission for the test against a document revision and emits the created
     * Submission once.
     */
    fun createNewSubmission(testId: String, documentRevisionBody: DocumentRevisionBody): Single<Submission>

    fun getReviewedSubmission(testId: String, submissionId: String): Single<ReviewedSubmission>

    fun getCurrentSubmission(testId: String, submissionId: String): Single<Submission>

    fun observeAnswerCount(): Observable<Int>

    fun setAutoSave(enabled: Boolean)

    fun setProgress(progress: Int)

    fun setStartTime(startTime: Long)

    val isSubmitted: Boolean

    fun finishSubmission()

    fun observeTimeRemaining(): Observable<Long>

    fun observeSubmitted(): Observable<Unit>

    fun isFinished(): Boolean

    fun clearTest()

    fun clearSubmission()

    fun removeSubmission(submissionId: String)

    fun resetSubmission()
}
