/*
 * Defines the view contract for showing a test result: a single showResult call takes one
 * ResultAction, whose four cases split on whether the submission is reviewable and whether it
 * passed.
 */
package com.melrolio.android.melrolio.testtaking

import com.melrolio.android.melrolio.models.ccmp.test.submission.ReviewedSubmission
import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.models.ccmp.test.test.TestScoreViewMode
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TestResultView : MvpView {

    fun showResult(result: ResultAction)

    /**
     * Reviewable cases carry a ReviewedSubmission and non-reviewable ones a plain Submission,
     * while every case also carries a TestScoreViewMode.
     */
    sealed class ResultAction {
        data class ReviewablePassed(val reviewedSubmission: ReviewedSubmission, val testScoreViewMode: TestScoreViewMode) : ResultAction()
        data class ReviewableFailed(val reviewedSubmission: ReviewedSubmission, val testScoreViewMode: TestScoreViewMode) : ResultAction()
        data class NonReviewablePassed(val submission: Submission, val testScoreViewMode: TestScoreViewMode) : ResultAction()
        data class NonReviewableFailed(val submission: Submission, val testScoreViewMode: TestScoreViewMode) : ResultAction()
    }
}
