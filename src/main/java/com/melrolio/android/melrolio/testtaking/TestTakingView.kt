/*
 * Defines the test-taking view contract, which also handles timer actions through TimerView, and
 * dispatch takes one ViewAction per call.
 */
package com.melrolio.android.melrolio.testtaking

import com.melrolio.android.melrolio.models.ccmp.test.submission.Submission
import com.melrolio.android.melrolio.ui.mvp.MvpView

interface TestTakingView : MvpView, TimerView {

    fun dispatch(viewAction: ViewAction)

    sealed class ViewAction {
        data class SetTestPosition(val index: Int) : ViewAction()
        data class SetSubmission(val submission: Submission) : ViewAction()
        object Dismiss : ViewAction()
    }
}
