/*
 * View contract that supplies a progress title and renders ProgressViewAction updates.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ProgressView : MvpView {
    fun getProgressTitle(): String

    fun showProgress(progressViewAction: ProgressViewAction)

}
