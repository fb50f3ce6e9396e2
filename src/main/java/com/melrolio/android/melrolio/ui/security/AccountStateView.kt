package com.melrolio.android.melrolio.ui.security

import com.melrolio.android.melrolio.ui.mvp.MvpView

/**
 * Views that can be dismissed; State tracks where the view stands.
 */
interface AccountStateView : MvpView {

    fun dismiss()

    /**
     * All possible states in which the View can be during its lifetime
     */
    sealed class ViewState {
        object Idle : ViewState()
        object Dismissed : ViewState()
        // backFromState holds the state to return to, or null when there is none.
        data class AccountState(val backFromState: ViewState? = null) : ViewState()
    }
}
