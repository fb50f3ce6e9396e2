package com.melrolio.android.melrolio.managers.login

import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeResponse
import com.melrolio.android.melrolio.models.site.Site
import io.reactivex.Single

/**
 * Signs the user in against the site's token service or the SSO sign-in service and keeps the
 * session's token in the [com.melrolio.android.melrolio.auth.AuthenticationManager].
 */
interface LoginManager {

    /**
     * Signs in with a user name and password on the site [siteKey]; [saveUsername] keeps the user
     * name for the next login.
     */
    fun login(username: String, password: String, siteKey: String, saveUsername: Boolean): Single<AuthToken>

    /**
     * Exchanges the code that the SSO redirect brought back for the session's tokens.
     */
    fun authorize(authCode: String?, redirectUrl: String?): Single<AuthorizeResponse>

    /**
     * Renews the session with its refresh token.
     */
    fun refresh(): Single<AuthToken>

    /**
     * Renews the session, then reads the site with it.
     */
    fun refreshCredentials(): Single<Site>

    /**
     * Reads the signed-in site from the server and keeps it in the site store.
     */
    fun getSite(): Single<Site>
}
