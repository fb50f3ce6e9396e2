/*
 * View contract for screens that can repeat a failed operation through onRetry.
 */
package com.melrolio.android.melrolio.presentation.browse

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface RetryableView : MvpView {
    fun onRetry()
}
