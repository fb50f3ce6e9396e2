/*
 * Two stateless login-state events; being objects, each is compared by identity.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Outcome of checking the stored session.
 */
sealed class RefreshTokenEvent : LoginStateEvent {
    object TokenNotValid : RefreshTokenEvent()
    object TokenRefreshed : RefreshTokenEvent()
}
