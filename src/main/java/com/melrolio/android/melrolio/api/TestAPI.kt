/*
 * Retrofit declarations for taking a test: fetching a test or its preview, opening a submission
 * against a document revision, saving answers, requesting completion, and reading a submission
 * back either to continue it or to review it. Every call after createNewSubmission needs both a
 * test id and a submission id. Each call returns a Single of the Retrofit Response around a
 * ResponseWrapper, so callers check the status before reading the payload.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.test.DocumentRevisionBody
import com.melrolio.android.melrolio.models.ccmp.test.answer.AnswerBody
import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import com.melrolio.android.melrolio.models.response.ResponseWrapper

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface TestAPI {

    /**
     * The path carries a bare calling_context key with no value, and Retrofit appends
     * documentRevisionId after it. For example, test 7 and revision 3 give
     * v1/tests/7?calling_context&documentRevisionId=3.
     */
    @GET("v1/tests/{testId}?calling_context")
    fun getTest(@Path("testId") testId: String,
                @Query("documentRevisionId") revisionId: String): Single<Response<ResponseWrapper<Test>>>

    /**
     * Here the revision id is sent under the query name id, together with a source value.
     */
    @GET("v1/tests/{testId}/preview")
    fun previewTest(@Path("testId") testId: String,
                    @Query("source") source: String,
                    @Query("id") revisionId: String): Single<Response<ResponseWrapper<TestPreview>>>

    /**
     * The revision the submission is tied to travels in a DocumentRevisionBody rather than in the
     * URL.
     */
    @POST("v1/tests/{testId}/submissions")
    fun createNewSubmission(@Path("testId") testId: String,
                            @Body body: DocumentRevisionBody): Single<Response<ResponseWrapper<Submission>>>

    /**
     * This POST has no body; the two path ids alone identify which submission to complete.
     */
    @POST("v1/tests/{testId}/submissions/{submissionId}/completion-request")
    fun submitTest(@Path("testId") testId: String,
                   @Path("submissionId") submissionId: String): Single<Response<ResponseWrapper<Submission>>>

    /**
     * All answers go in one request as a list. The reply is typed Any, so its content is not
     * decoded into a model.
     */
    @POST("v1/tests/{testId}/submissions/{submissionId}/answers")
    fun submitAnswers(@Path("testId") testId: String,
                      @Path("submissionId") submissionId: String,
                      @Body body: List<AnswerBody>): Single<Response<ResponseWrapper<Any>>>

    /**
     * Review and current reads use the same URL and differ only in the fixed intent value, review
     * or take. The response is decoded as ReviewedSubmission here and as Submission for take.
     */
    @GET("v1/tests/{testId}/submissions/{submissionId}?intent=review")
    fun getReviewedSubmission(@Path("testId") testId: String,
                              @Path("submissionId") submissionId: String): Single<Response<ResponseWrapper<ReviewedSubmission>>>

    @GET("v1/tests/{testId}/submissions/{submissionId}?intent=take")
    fun getCurrentSubmission(@Path("testId") testId: String,
                             @Path("submissionId") submissionId: String): Single<Response<ResponseWrapper<Submission>>>

}
