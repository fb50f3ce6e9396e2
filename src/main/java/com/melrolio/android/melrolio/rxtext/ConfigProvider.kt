/*
 * Generates the PKCE verifier and challenge for the SSO sign-in and decodes a token's payload, all
 * using URL-safe Base64.
 */
package com.melrolio.android.melrolio.rxtext

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The PKCE pair of the SSO sign-in (one verifier per app run, its S256 challenge goes into the
 * authorize URL and the verifier into the code exchange), and the reading of a JWT's payload.
 */
class ConfigProvider {

    /**
     * The verifier is made on first use and kept for the object's life, so the challenge always
     * matches the verifier sent later. Its 32 random bytes encode to 43 characters.
     */
    private val verifier: String by lazy {
        ByteArray(32).also { SecureRandom().nextBytes(it) }.let(::base64Url)
    }

    fun getCodeVerifier(): String = verifier

    fun getCodeChallenge(): String =
        base64Url(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))

    /**
     * The JSON text of the token's payload (its middle, base64url-encoded part).
     */
    fun decodeJwtPayload(jwt: String): String =
        String(Base64.decode(jwt.split('.')[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)

    /**
     * Uses the URL-safe alphabet with no '=' padding and no line breaks, so the text can go into a
     * URL unchanged.
     */
    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
