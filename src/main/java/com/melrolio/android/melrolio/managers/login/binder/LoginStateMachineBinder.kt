package com.melrolio.android.melrolio.managers.login.binder

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent

/**
 * An interface that defines the binder between a LoginStateMachine and hierarchical state machines under it.
 */
interface LoginStateMachineBinder {
    /**
     * Called for each transition of the parent machine, with the event that fired and the state it
     * led to.
     */
    fun onTransition(transition: LoginStateEvent, newState: LoginState)
}
