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
    sealed class State {
        object Idle : State()
        object Dismissed : State()
        // backFromState holds the state to return to, or null when there is none.
        data class AccountState(val backFromState: State? = null) : State()
    }
}
