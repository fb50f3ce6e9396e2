/*
 * Contract for queuing answers for submission and cancelling queued work by submission id.
 */
package com.melrolio.android.melrolio.managers.tests

import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody

interface AnswerSubmitter {

    fun enqueueSubmission(testId: String, submissionId: String, answers: Array<AnswerBody>)

    fun cancelSubmission(submissionId: String)
}
