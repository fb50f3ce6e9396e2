/*
 * Builds the login authorize URL by adding an "authorize" path segment and fixed OAuth query
 * parameters to the configured base URL, including a PKCE code challenge from the injected
 * provider.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.authentication.AuthProvider
import com.melrolio.android.melrolio.rxtext.ConfigProvider
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class Auth0AuthorizeUrlBuilder constructor(
    private val pkceHelper: ConfigProvider,
    private val baseUrl: String,
    private val redirectUri: String
) : AuthorizeUrlBuilder {
    override fun buildAuthorizeUrl(
        clientId: String,
        authProvider: AuthProvider
    ) = baseUrl.toHttpUrl()
        .newBuilder().apply {
            addPathSegment("authorize")
            addQueryParameter("scope", "email offline_access openid profile")
            addQueryParameter("client_id", clientId)
            // The connection value is the enum constant's name as written, so renaming an
            // AuthProvider constant changes what is sent.
            addQueryParameter("connection", authProvider.name)
            addQueryParameter("redirect_uri", redirectUri)
            addQueryParameter("response_type", "code")
            addQueryParameter("code_challenge", pkceHelper.getCodeChallenge())
            // S256 tells the server the challenge is SHA-256 derived, so getCodeChallenge must
            // return one made that way.
            addQueryParameter("code_challenge_method", "S256")
        }
        .build().toString()
}
