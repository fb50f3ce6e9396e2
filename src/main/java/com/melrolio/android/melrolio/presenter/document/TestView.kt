/*
 * Declares a presenter for test questions that exposes its Test, a refresh call and loading,
 * error, submitted and cancelled display states.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter
import com.melrolio.android.melrolio.testtaking.TestQuestionsView

interface TestView: MvpPresenter<TestQuestionsView> {
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun showSubmitted()
    fun showCancelled()

    val test: Test
    fun refresh()
}
