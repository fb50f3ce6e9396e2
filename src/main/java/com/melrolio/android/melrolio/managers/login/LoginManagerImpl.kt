/*
 * Signs a user in by one of two routes and keeps the result in the shared AuthenticationManager. A
 * password grant through AuthenticationAPI sets the WEBFORMS mode, and an authorization-code
 * exchange through Auth0API sets AUTH_0. Each route also writes SettingsStore.isAuth0User, and
 * refresh reads that flag to call the matching endpoint again. Every state change sits in
 * doOnSuccess, so a failed call leaves the mode, the token and the settings as they were.
 */
package com.melrolio.android.melrolio.managers.login

import com.melrolio.android.melrolio.api.Auth0API
import com.melrolio.android.melrolio.api.AuthenticationAPI
import com.melrolio.android.melrolio.api.SiteAPI
import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.auth.AuthRepository2
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.AuthenticationMode
import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeBody
import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeResponse
import com.melrolio.android.melrolio.models.authentication.auth0.RefreshBody
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.rxtext.ConfigProvider
import com.melrolio.android.melrolio.store2.SiteStore
import io.reactivex.Single
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * Holds no mutable state of its own; everything it changes lives in authenticationManager,
 * settingsManager and siteStore.
 */
internal class LoginManagerImpl(
    private val auth0API: Auth0API,
    private val authenticationAPI: AuthenticationAPI,
    private val authenticationManager: AuthenticationManager,
    private val encryptedTokens: AuthRepository2,
    private val pkceHelper: ConfigProvider,
    private val settingsManager: SettingsStore,
    private val siteAPI: SiteAPI,
    private val siteStore: SiteStore
) : LoginManager {

    /**
     * The site key is sent as the string tenant: followed by the key, together with the password
     * grant and SCOPE; for example, key abc is sent as tenant:abc.
     */
    override fun login(username: String, password: String, siteKey: String, saveUsername: Boolean): Single<AuthToken> =
        authenticationAPI.authenticate(GRANT_PASSWORD, SCOPE, username, password, "tenant:$siteKey")
            .map { responseMapper(it) }
            .doOnSuccess { token ->
                authenticationManager.setMode(AuthenticationMode.WEBFORMS)
                authenticationManager.setToken(token)
                settingsManager.isAuth0User = false
                // When saveUsername is false the stored username is set to empty, which also
                // clears a name kept by an earlier login.
                settingsManager.username = if (saveUsername) username else ""
            }

    /**
     * A null code or redirect URL becomes an empty string, so the request is still sent. Because
     * the body is built in fromCallable, the client id and the PKCE code verifier are read only at
     * subscription, and an exception there fails the Single.
     */
    override fun authorize(authCode: String?, redirectUrl: String?): Single<AuthorizeResponse> =
        Single.fromCallable {
            AuthorizeBody(
                grantType = GRANT_AUTHORIZATION_CODE,
                clientId = settingsManager.clientId,
                codeVerifier = pkceHelper.getCodeVerifier(),
                code = authCode.orEmpty(),
                redirectUri = redirectUrl.orEmpty()
            )
        }
            .flatMap { auth0API.authorize(it) }
            .map { responseMapper(it) }
            .doOnSuccess { response ->
                authenticationManager.setMode(AuthenticationMode.AUTH_0)
                authenticationManager.setToken(response.toAuthToken)
                settingsManager.isAuth0User = true
            }

    /**
     * The refresh token is the session's own, or after a restart the one stored encrypted.
     */
    override fun refresh(): Single<AuthToken> =
        Single.just(authenticationManager.token.refreshToken)
            .flatMap { inMemory ->
                if (inMemory.isNotBlank()) Single.just(inMemory)
                else encryptedTokens.observeEmail().toSingle()
            }
            .flatMap { refreshToken ->
                if (settingsManager.isAuth0User) {
                    // The in-memory token was read when refresh() was called, since Single.just
                    // takes a value that is already computed. The auth0 reply keeps the refresh
                    // token that was just sent, so the next refresh has one to use.
                    auth0API.refresh(RefreshBody(GRANT_REFRESH_TOKEN, settingsManager.clientId, refreshToken))
                        .map { responseMapper(it).toAuthToken.copy(refreshToken = refreshToken) }
                } else {
                    // Here the server's refresh token wins when it is present; only a blank one is
                    // replaced, so a reply with an empty refreshToken keeps the one that was sent.
                    authenticationAPI.refresh(GRANT_REFRESH_TOKEN, refreshToken)
                        .map { responseMapper(it) }
                        .map { token -> if (token.refreshToken.isBlank()) token.copy(refreshToken = refreshToken) else token }
                }
            }
            .doOnSuccess { token ->
                if (authenticationManager.mode == AuthenticationMode.NONE) {
                    // The mode is derived from isAuth0User only while it is NONE; a mode that is
                    // already set, as by login or authorize, stays.
                    authenticationManager.setMode(
                        if (settingsManager.isAuth0User) AuthenticationMode.AUTH_0 else AuthenticationMode.WEBFORMS
                    )
                }
                authenticationManager.setToken(token)
            }

    /**
     * getSite runs only after the refresh succeeds; a failed refresh fails this Single without a
     * site request.
     */
    override fun refreshCredentials(): Single<Site> = refresh().flatMap { getSite() }

    /**
     * The site and the features are saved together in one setSiteAndFeatures call before the site
     * is emitted. An error from the API, the response transformer or observeFeatures fails the
     * Single and saves nothing.
     */
    override fun getSite(): Single<Site> =
        siteAPI.getSite()
            .compose(ResponseWrapper.SingleResponseTransformer())
            .flatMap { site ->
                siteStore.observeFeatures().map { features ->
                    siteStore.setSiteAndFeatures(site, features)
                    site
                }
            }

    private companion object {
        const val GRANT_PASSWORD = "password"
        const val GRANT_AUTHORIZATION_CODE = "authorization_code"
        const val GRANT_REFRESH_TOKEN = "refresh_token"
        /**
         * Only the password login sends a scope; authorize and refresh send none.
         */
        const val SCOPE = "openid profile tnt_profile privileges offline_access"
    }
}

/**
 * The login manager and the PKCE helper that the authorize URL and the code exchange share.
 */
val loginManagerModule = DI.Module(name = "loginManagerModule") {
    // One ConfigProvider serves the whole container, so every LoginManagerImpl reads the same code
    // verifier.
    bind<ConfigProvider>() with singleton { ConfigProvider() }
    // provider builds a new LoginManagerImpl on each lookup; the manager keeps no state of its
    // own.
    bind<LoginManager>() with provider {
        LoginManagerImpl(
            auth0API = instance(),
            authenticationAPI = instance(),
            authenticationManager = instance(),
            encryptedTokens = instance(),
            pkceHelper = instance(),
            settingsManager = instance(),
            siteAPI = instance(),
            siteStore = instance()
        )
    }
}
