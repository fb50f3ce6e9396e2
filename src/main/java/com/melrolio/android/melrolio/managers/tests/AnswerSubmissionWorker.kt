/*
 * Runs as a WorkManager job that sends a submission's queued answers, read as JSON from its input
 * data, through AnswerSubmissionManager and maps the outcome to a worker Result. Network errors
 * and some server errors ask WorkManager to retry, and other errors fail the job. After the
 * request, it posts each answer's status back to the manager on the main thread.
 */
package com.melrolio.android.melrolio.managers.tests

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerStatus
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.ui.mvp.BaseKodeinWorker
import org.kodein.di.instance
import retrofit2.Response
import java.io.IOException
import java.net.UnknownHostException

class AnswerSubmissionWorker(
    context: Context,
    params: WorkerParameters
) : BaseKodeinWorker(context, params) {
    
    private val answerSubmissionManager by instance<AnswerSubmissionManager>()
    
    override fun doWork(): Result = inputData.run {
        // A missing test or submission id fails the job without sending a request.
        val testId = getString("test_id") ?: return Result.failure()
        val submissionId = getString("submission_id") ?: return Result.failure()
        val answers = getString("answers")
            .let { Gson().fromJson<List<AnswerBody>>(it, object : TypeToken<List<AnswerBody>>() {}.type) }
    
        // blockingGet waits on the worker's thread until the request completes or errors.
        return answerSubmissionManager
            .submitAnswers(testId, submissionId, answers)
            .map(this@AnswerSubmissionWorker::toWorkerResult)
            .onErrorReturn { error ->
                when (error) {
                    is IOException -> Result.retry()
                    is UnknownHostException -> Result.retry()
                    else -> Result.failure()
                }
            }
            .blockingGet()
            .also { workerResult ->
                // Answer statuses are updated on the main thread
                Handler(Looper.getMainLooper())
                    .post {
                        // Every answer in the batch gets the same status: success becomes
                        // ANSWERED, failure becomes FAILED and retry leaves it PENDING, so a retry
                        // holds back the summary event.
                        answers.forEach { saveAnswerStatus(workerResult, submissionId, it.questionId) }
                    }
            }
    }
    
    private fun toWorkerResult(response: Response<ResponseWrapper<Any>>) = when {
        response.isSuccessful -> Result.success()
        // Only 500, 503 and 504 are retried; any other non-success code, such as 400 or 502, fails
        // the job.
        response.code() in listOf(500, 503, 504) -> Result.retry()
        else -> Result.failure()
    }
    
    private fun saveAnswerStatus(
        workerResult: Result,
        submissionId: String,
        questionId: String
    ) = when (workerResult) {
        Result.success() -> answerSubmissionManager.setAnswerStatus(submissionId, questionId, AnswerStatus.ANSWERED)
        Result.failure() -> answerSubmissionManager.setAnswerStatus(submissionId, questionId, AnswerStatus.FAILED)
        Result.retry() -> answerSubmissionManager.setAnswerStatus(submissionId, questionId, AnswerStatus.PENDING)
        else -> Unit
    }
}
