package com.melrolio.android.melrolio.ui.credentials

/**
 * Signing method, each carrying the agreement and the username
 */
sealed class SignMethod {
    /**
     * None carries no agreement or username, unlike the other methods.
     */
    object None : SignMethod()
    data class Sign(val agreement: String, val username: String) : SignMethod()
    data class SignSSO(val agreement: String, val username: String) : SignMethod()
    /**
     * Same fields as Sign; only the type tells the methods apart.
     */
    data class SignBiometric(val agreement: String, val username: String) : SignMethod()
}
