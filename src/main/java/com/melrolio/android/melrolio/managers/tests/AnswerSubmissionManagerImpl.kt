/*
 * Keeps answer state for each submission in the shared answer cache, as a map from question id to
 * status plus a list of answer bodies not yet confirmed. startSubmission must run first for a
 * submission, because setAnswerStatus and getAnswerStatuses dereference its map with !!.
 * submitAnswer marks a question pending, merges its selection into the body list and hands the
 * whole list to the submitter. Results come back through setAnswerStatus, which publishes every
 * change and, once nothing is pending, a summary for the submission.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.api.TestAPI
import com.melrolio.android.melrolio.store2.AnswerCache
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import io.reactivex.Observable
import io.reactivex.subjects.Subject

internal class AnswerSubmissionManagerImpl(
    private val testAPI: TestAPI,
    private val answerWorkManager: AnswerSubmitter,
    private val answerStatusStore: AnswerCache,
    private val answerStatusSubject: Subject<Pair<String, Pair<String, AnswerStatus>>>,
    private val answersSubmittedSubject: Subject<Pair<String, AnswerStatus>>
) : AnswerSubmissionManager {
    
    /**
     * Both getters read the cache again on every access rather than holding a reference.
     */
    private val answerStatusMap get() = answerStatusStore.answerStatuses
    private val answerBodyMap get() = answerStatusStore.answerBodies
    
    override fun startSubmission(submission: Submission) {
        // Statuses are built in question order, and toMap keeps that order, so getAnswerStatuses
        // lists them the same way; a question counts as answered if any choice is already
        // selected.
        answerStatusMap[submission.id] = submission
            .questions
            .sortedWith(compareBy { it.order })
            .map { question ->
                val isAnswered = question.answerChoices.any { it.selected }
                when (isAnswered) {
                    true -> question.id to AnswerStatus.ANSWERED
                    false -> question.id to AnswerStatus.UNANSWERED
                }
            }
            .toMap()
            .toMutableMap()
        
        // Starts the submission with no queued bodies, replacing any left from earlier.
        answerBodyMap[submission.id] = mutableListOf()
    }
    
    override fun submitAnswer(
        testId: String,
        submissionId: String,
        questionId: String,
        selectedAnswers: List<Int>
    ) {
        // Setting PENDING first means the summary check in setAnswerStatus cannot publish an
        // outcome for this submission until the result arrives.
        setAnswerStatus(submissionId, questionId, AnswerStatus.PENDING)
        upsertAnswer(submissionId, questionId, selectedAnswers)
        // The submitter receives every body accumulated since the last ANSWERED status, not just
        // this question's, so earlier unconfirmed answers are resent.
        answerWorkManager.enqueueSubmission(testId, submissionId,
                                            answerBodyMap[submissionId]
                                                ?.toTypedArray()
                                                ?: emptyArray()
        )
    }
    
    override fun cancelSubmission(submissionId: String) {
        answerWorkManager.cancelSubmission(submissionId)
    }
    
    override fun setAnswerStatus(
        submissionId: String,
        questionId: String,
        answerStatus: AnswerStatus
    ) {
        answerStatusMap[submissionId]!![questionId] = answerStatus
        answerStatusSubject.onNext(submissionId to (questionId to answerStatus))
        
        // Once no answer is pending, publish the overall outcome of the submission
        getAnswerStatuses(submissionId).let {
            // For example, [ANSWERED, PENDING] emits nothing, while [ANSWERED, FAILED] emits
            // FAILED for the submission.
            if (!it.any { status -> status == AnswerStatus.PENDING }) {
                answersSubmittedSubject.onNext(
                    when {
                        getAnswerStatuses(submissionId).any { status -> status == AnswerStatus.FAILED } -> submissionId to AnswerStatus.FAILED
                        else -> submissionId to AnswerStatus.ANSWERED
                    }
                )
            }
        }
        
        // One ANSWERED result clears the whole body list, since the request that produced it
        // carried every queued body.
        if (answerStatus == AnswerStatus.ANSWERED) {
            answerBodyMap[submissionId] = mutableListOf()
        }
    }
    
    override fun getAnswerStatuses(submissionId: String) = answerStatusMap[submissionId]!!.values.toList()
    
    override fun getAnswerStatusStream(): Observable<Pair<String, Pair<String, AnswerStatus>>> = answerStatusSubject
    
    override fun submitAnswers(testId: String, submissionId: String, answers: List<AnswerBody>) =
            testAPI.submitAnswers(testId, submissionId, answers)
    
    private fun upsertAnswer(
        submissionId: String,
        questionId: String,
        answerIds: List<Int>
    ) {
        // If the submission has no body list, the safe calls make this a no-op; otherwise an
        // existing body for the question gets the new selection, or a new body is appended with a
        // null third field.
        answerBodyMap[submissionId]?.find { it.questionId == questionId }.also { answerBody ->
            when {
                answerBody != null -> answerBody.selectedAnswerIds = answerIds.toMutableList()
                answerBody == null -> answerBodyMap[submissionId]?.add(
                    AnswerBody(
                        questionId,
                        answerIds.toMutableList(),
                        null
                    )
                )
            }
        }
    }
}
