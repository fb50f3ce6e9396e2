/*
 * Declares the contract for tracking each question's answer status within a test submission,
 * queuing answers for background sending, publishing status changes and posting a batch of answers
 * to the server.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

interface AnswerSubmissionManager {
    fun startSubmission(submission: Submission)
    fun submitAnswer(testId: String, submissionId: String, questionId: String, selectedAnswers: List<Int>)
    fun cancelSubmission(submissionId: String)
    fun setAnswerStatus(submissionId: String, questionId: String, answerStatus: AnswerStatus)
    fun getAnswerStatuses(submissionId: String): List<AnswerStatus>
    /**
     * Each emission has the shape submissionId to (questionId to status).
     */
    fun getAnswerStatusStream(): Observable<Pair<String, Pair<String, AnswerStatus>>>
    fun submitAnswers(testId: String, submissionId: String, answers: List<AnswerBody>): Single<Response<ResponseWrapper<Any>>>
}
