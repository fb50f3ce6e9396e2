package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.authentication.AuthProvider
import com.melrolio.android.melrolio.rxtext.ConfigProvider
import okhttp3.HttpUrl

internal class Auth0AuthorizeUrlBuilder constructor(
    private val pkceHelper: ConfigProvider,
    private val baseUrl: String,
    private val redirectUri: String
) : AuthorizeUrlBuilder {
    override fun buildAuthorizeUrl(
        clientId: String,
        authProvider: AuthProvider
    ) = HttpUrl.d(baseUrl)
        .newBuilder().apply {
            b("authorize")
            c("scope", "email offline_access openid profile")
            c("client_id", clientId)
            c("connection", authProvider.name)
            c("redirect_uri", redirectUri)
            c("response_type", "code")
            c("code_challenge", pkceHelper.getCodeChallenge())
            c("code_challenge_method", "S256")
        }
        .build().toString()
}
