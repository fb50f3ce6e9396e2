/*
 * Abstracts producing the authorization page URL for a client ID and identity provider.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.authentication.AuthProvider

interface AuthorizeUrlBuilder {
    fun buildAuthorizeUrl(
        clientId: String,
        authProvider: AuthProvider
    ): String
}
