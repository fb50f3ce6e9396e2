/*
 * Failure outcomes that the presenter reports through observeLoginActions. Only two carry data:
 * the remaining time after too many attempts, and the server's description text.
 */
package com.melrolio.android.melrolio.ui.activities.login

sealed class LoginError {
    object ErrorNetwork : LoginError()
    object ErrorUnauthorized : LoginError()
    data class ErrorLoginAttemptsExceeded(val timeRemaining: Int) : LoginError()
    object ErrorTimeout : LoginError()
    object ErrorSsl : LoginError()
    object ErrorNotFound : LoginError()
    object ErrorSiteKeyMissing : LoginError()
    data class ErrorServerGeneric(val serverDescription: String) : LoginError()
    object ErrorUnknown : LoginError()
    object ErrorSessionExpired : LoginError()
}
