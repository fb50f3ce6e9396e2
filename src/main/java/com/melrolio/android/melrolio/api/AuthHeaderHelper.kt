/*
 * Adds the Authorization header to outgoing requests in one of two forms: the signed-in user's
 * typed token or the app's client id as Basic credentials. The module binds one shared
 * implementation. It keeps no copy of either value and reads both from the authentication manager
 * and the settings store on every call.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import okhttp3.Credentials
import okhttp3.Request
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Writes the [AUTHORIZATION] header into requests that are being built.
 */
interface AuthHeaderHelper {

    /**
     * The signed-in user's token, as "<token type> <access token>"; without a token the request is
     * left as it is.
     */
    fun affixAuth(builder: Request.Builder)

    /**
     * The app's client id, as HTTP Basic credentials with an empty secret.
     */
    fun affixClient(builder: Request.Builder)
}

internal class AuthHeaderHelperImpl(
    private val authenticationManager: AuthenticationManager,
    private val settingsStore: SettingsStore
) : AuthHeaderHelper {

    override fun affixAuth(builder: Request.Builder) {
        val token = authenticationManager.token
        // A blank access token (empty or only whitespace) leaves the builder untouched, so any
        // Authorization header already on it stays.
        if (token.accessToken.isNotBlank()) {
            // header() replaces an existing value of the same name; for a token type serialized as
            // T and an access token abc, the value is "T abc".
            builder.header(AUTHORIZATION, "${token.tokenType.serializedName} ${token.accessToken}")
        }
    }

    override fun affixClient(builder: Request.Builder) {
        // Credentials.basic Base64-encodes "clientId:" and prefixes "Basic "; the empty secret
        // leaves the trailing colon in the encoded text.
        builder.header(AUTHORIZATION, Credentials.basic(settingsStore.clientId, ""))
    }
}

val authHeaderHelperModule = DI.Module("authHeaderHelperModule") {
    // A singleton is safe to share here because the helper reads the current token on each call
    // instead of caching it.
    bind<AuthHeaderHelper>() with singleton {
        AuthHeaderHelperImpl(authenticationManager = instance(), settingsStore = instance())
    }
}
