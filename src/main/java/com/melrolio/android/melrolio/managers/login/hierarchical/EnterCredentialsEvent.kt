/*
 * Sealed event set for the credential-entry step, so a when over these events can be exhaustive.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

/*=================================================================
Events
=================================================================*/

sealed class EnterCredentialsEvent {
    /**
     * Carries the typed credentials and a flag for saving the username.
     */
    data class ValidateCredentials(
            val username: String,
            val password: String,
            val saveUsername: Boolean
    ) : EnterCredentialsEvent()

    /**
     * Both fields are nullable, mutable and default to null, so the event can be created empty and
     * filled in later.
     */
    data class ValidateAuth0(
        var authCode: String? = null,
        var redirectUrl: String? = null
    ) : EnterCredentialsEvent()

    object Success : EnterCredentialsEvent()
    /**
     * Wraps the failure cause.
     */
    data class ValidationError(val throwable: Throwable) : EnterCredentialsEvent()
}
