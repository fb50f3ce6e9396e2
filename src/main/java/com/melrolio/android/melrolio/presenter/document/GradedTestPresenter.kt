/*
 * Declares the presenter contract for the graded test screen, typed on RetryableView under the
 * local alias GradedTestView.
 */
package com.melrolio.android.melrolio.presenter.document

import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.presentation.browse.RetryableView as GradedTestView
import com.melrolio.android.melrolio.ui.mvp.MvpPresenter

interface GradedTestPresenter : MvpPresenter<GradedTestView> {
    val test: Test
    fun trackTestStart()
}
