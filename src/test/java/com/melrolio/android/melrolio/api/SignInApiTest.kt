/*
 * Covers the sign-in interfaces: site-key validation and site reads, the password token service,
 * the authorize-code exchange with a PKCE verifier, and the log-out event. Tokens are inspected by
 * decoding the claims part of the JWT with payload, which compares claims without checking any
 * signature. The authorize flow acts as the browser through a plain OkHttp client that does not
 * follow redirects. That way the code can be taken from the Location header of the redirect.
 */
package com.melrolio.android.melrolio.api

import android.util.Base64
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.api.lockout.LockoutAPI
import com.melrolio.android.melrolio.models.JwtPayload
import com.melrolio.android.melrolio.models.authentication.TokenType
import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeBody
import com.melrolio.android.melrolio.models.authentication.auth0.RefreshBody
import com.melrolio.android.melrolio.models.authentication.auth0.RevokeRefreshBody
import com.melrolio.android.melrolio.models.site.Feature
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.security.MessageDigest

/** The sign-in services: the site's token service, the SSO service and the log-out event. */
class SignInApiTest : StandInTest() {

    /**
     * A JWT is three base64url parts joined by dots, and the second part is the JSON claims,
     * parsed here into JwtPayload.
     */
    private fun payload(jwt: String): JwtPayload =
        standIn.gson.fromJson(String(Base64.decode(jwt.split(".")[1], Base64.URL_SAFE)), JwtPayload::class.java)

    @Test
    fun siteApiValidatesKeysAndReadsTheSignedInSite() {
        val site = standIn.api<SiteAPI>()
        // For a known key, validateSite answers with a boolean: false for one site and true for
        // the other.
        assertEquals(listOf(false, true), listOf(site.validateSite("demo").ok().data, site.validateSite("demo-sso").ok().data))
        // The raw Response is kept so the code can be read without ok() throwing.
        val unknown = site.validateSite("nowhere").blockingGet()
        assertEquals(404, unknown.code())
        // A malformed key gives 400, which differs from the 404 for a well-formed key that matches
        // no site.
        assertEquals(400, site.validateSite("bad key!").status())
        assertEquals(listOf("melrolio", "riverside-sso"), site.getAuthProviders("demo-sso").ok().data!!.authProviders!!.map { it.name })
        // Without a token getSite gets 401; StandIn's UnauthorizedInterceptor passes that through
        // instead of refreshing.
        assertEquals(401, site.getSite().status())
        // The lockout read works without any sign-in.
        assertEquals(1, standIn.api<LockoutAPI>().appLockout().ok().appLockout.version)

        standIn.signIn("alice", "Alice#2024")
        assertEquals(listOf("Riverside Clinic", "demo"), site.getSite().ok().data!!.let { listOf(it.name, it.key) })
        assertTrue(Feature("HUB_SUBSCRIBER") in site.getSiteFeatures().ok().data!!)
    }

    @Test
    fun authenticationApiSignsInRefreshesAndRefusesWrongPasswords() {
        // signIn both returns the token and installs it for later calls.
        val token = standIn.signIn("alice", "Alice#2024")
        assertEquals(TokenType.BEARER, token.tokenType)
        val claims = payload(token.idToken)
        assertEquals(listOf("demo", "alice", "Alice Nguyen", "Riverside Clinic"), listOf(claims.tntKey, claims.login, claims.name, claims.tntName))

        val api = standIn.api<AuthenticationAPI>()
        // A refresh grant returns a new access token whose claims name the same user.
        val refreshed = api.refresh("refresh_token", token.refreshToken).ok()
        assertEquals("u-alice", payload(refreshed.accessToken).tntSub)

        val wrong = api.authenticate("password", "openid", "alice", "nope", "tenant:demo").blockingGet()
        // ResponseException parses the error body into the token service's error, so its
        // description text can be compared.
        val error = ResponseException(wrong.code(), wrong.message(), wrong.errorBody()).authError
        assertEquals(400, wrong.code())
        assertEquals("Invalid username or password.", error.errorDescription)
        // An account that is no longer active also fails with 400, but with a different
        // description.
        val ended = api.authenticate("password", "openid", "dave", "Dave#2024", "tenant:demo").blockingGet()
        assertEquals("The user account specified is no longer active.", ResponseException(400, "", ended.errorBody()).authError.errorDescription)
        // An unknown tenant key in the scope also fails with 400.
        assertEquals(400, api.authenticate("password", "openid", "alice", "Alice#2024", "tenant:nowhere").blockingGet().code())
    }

    @Test
    fun auth0ApiExchangesTheAuthorizeCodeWithItsVerifierRefreshesAndRevokes() {
        val redirect = standIn.redirectUrl
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        val verifier = "verifier-0123456789-abcdefghijklmnopqrstuvwxyz"
        // The challenge is the SHA-256 of the verifier in base64url, without padding or line
        // breaks, which is what code_challenge_method S256 expects.
        val challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val authorize = "${standIn.auth0Url}authorize".toHttpUrl().newBuilder()
            .addQueryParameter("client_id", "mobile-app").addQueryParameter("connection", "riverside-sso")
            .addQueryParameter("redirect_uri", redirect).addQueryParameter("response_type", "code")
            .addQueryParameter("code_challenge", challenge).addQueryParameter("code_challenge_method", "S256").build()
        // The GET of the authorize URL answers 200 with the login page.
        assertEquals(200, browser.newCall(Request.Builder().url(authorize).build()).execute().code)
        val form = FormBody.Builder().add("username", "alice").add("password", "Alice#2024")
        // Every authorize query parameter is copied into the form body, and the form is posted to
        // the same path without a query, so the server can tie the login to the challenge and
        // redirect URI.
        for (name in authorize.queryParameterNames) form.add(name, authorize.queryParameter(name)!!)
        val redirected = browser.newCall(Request.Builder().url(authorize.newBuilder().query(null).build()).post(form.build()).build()).execute()
        val location = redirected.header("Location")!!
        // The redirect is not followed, so the Location header can be read; it carries the code.
        assertTrue(location.startsWith("$redirect?code="))

        val auth0 = standIn.api<Auth0API>()
        val code = location.substringAfter("code=")
        val tokens = auth0.authorize(AuthorizeBody("authorization_code", "mobile-app", verifier, code, redirect)).ok()
        // A code can be exchanged only once; a second exchange with the same code gets 403.
        assertEquals(403, auth0.authorize(AuthorizeBody("authorization_code", "mobile-app", verifier, code, redirect)).blockingGet().code())
        // The SSO token's tenant key is the SSO site, while its subject is the same user id that
        // password sign-in gives.
        val sso = payload(tokens.toAuthToken.accessToken)
        assertEquals(listOf("demo-sso", "u-alice"), listOf(sso.tntKey, sso.tntSub))

        val refresh = RefreshBody("refresh_token", "mobile-app", tokens.refreshToken, tokens.idToken, "test")
        assertEquals(TokenType.BEARER, auth0.refresh(refresh).ok().toAuthToken.tokenType)
        auth0.revokeRefresh(RevokeRefreshBody("mobile-app", "", tokens.refreshToken)).blockingAwait()
        // After revocation, the same refresh request gets 401.
        assertEquals(401, auth0.refresh(refresh).blockingGet().code())

        val events = standIn.api<Auth0EventAPI>()
        // The installed token keeps the fields of the converted token, but with the access token
        // taken directly from the authorize reply.
        standIn.use(tokens.toAuthToken.copy(accessToken = tokens.accessToken))
        assertTrue(events.auth0LogOutEvent().blockingGet().isSuccessful)
        // Replacing only the last part of the JWT, its signature, leaves the header and claims
        // intact, and the server refuses the token with 401.
        standIn.use(tokens.toAuthToken.copy(accessToken = tokens.accessToken.substringBeforeLast(".") + ".forged"))
        assertEquals(401, events.auth0LogOutEvent().blockingGet().code())
    }
}
