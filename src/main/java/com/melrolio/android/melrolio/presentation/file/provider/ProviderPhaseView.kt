/*
 * View contract whose only addition is a nested three-value state enum.
 */
package com.melrolio.android.melrolio.presentation.file.provider

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ProviderPhaseView : MvpView {
    enum class ViewState {
        ROOT, LOADING, ERROR
    }
}
