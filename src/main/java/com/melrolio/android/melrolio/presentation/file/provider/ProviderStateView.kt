/*
 * View contract adding only a nested enum of three states.
 */
package com.melrolio.android.melrolio.presentation.file.provider

import com.melrolio.android.melrolio.ui.mvp.MvpView

interface ProviderStateView : MvpView {
    enum class ProviderState {
        ROOT, LOADING, ERROR
    }
}
