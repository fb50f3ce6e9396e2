/*
 * Submits answers in the background through Android WorkManager. Each submission becomes one
 * unique work item named by its submission id and run by AnswerSubmissionWorker once a network
 * connection exists. The test id, the submission id and the answers, serialised to JSON, are
 * passed to that worker as its input.
 */
package com.melrolio.android.melrolio.managers.tests

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.gson.Gson
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import java.util.concurrent.TimeUnit

internal class AnswerSubmitterWorkManager(private val context: Context) : AnswerSubmitter {

    /**
     * Looked up on every access rather than stored, using the injected context.
     */
    private val workManager
        get() = WorkManager.getInstance(context)

    /**
     * Cancelling a name with no queued or running work does nothing.
     */
    override fun cancelSubmission(submissionId: String) {
        // Cancels the pending work queued for this submission
        workManager.cancelUniqueWork(submissionId)
    }

    override fun enqueueSubmission(
        testId: String,
        submissionId: String,
        answers: Array<AnswerBody>
    ) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Data holds only primitives and strings, so the answer array travels as one JSON string
        // under "answers".
        val answerData = Data.Builder()
            .putAll(mapOf(
                "test_id" to testId,
                "submission_id" to submissionId,
                "answers" to Gson().toJson(answers)
            ))
            .build()

        // Retry delays grow linearly with each attempt. WorkManager raises a delay below its
        // minimum backoff to that minimum, so the 1-second value acts as the minimum.
        val submissionWorkRequest = OneTimeWorkRequest.Builder(AnswerSubmissionWorker::class.java)
            .setConstraints(constraints)
            .addTag(submissionId)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.SECONDS)
            .setInputData(answerData)
            .build()

        // Unique work keyed by the submission id; a newer request replaces a pending one
        workManager
            .beginUniqueWork(submissionId, ExistingWorkPolicy.REPLACE, submissionWorkRequest)
            .enqueue()
    }
}
