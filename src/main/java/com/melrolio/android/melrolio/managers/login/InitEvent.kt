/*
 * A single payload-free object, the only event that starts the flow.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Starts the login flow from [LoginState.Init].
 */
sealed class InitEvent : LoginStateEvent {
    object ValidateAppLockout : InitEvent()
}
