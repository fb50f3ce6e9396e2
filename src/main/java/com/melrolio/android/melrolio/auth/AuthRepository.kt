/*
 * Declares the authentication operations: registering device tokens, streaming the current
 * authenticated user, fetching user info from the server, and signing in from an ID token.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody

interface AuthRepository {
    fun updateDevice(
        deviceUniqueId: String,
        biometricToken: String,
        fcmToken: String
    ): Single<ResponseBody>

    fun observeAuthUser(): Observable<AuthUser>
    fun getUserInfo(): Single<AuthUser>
    fun loginWithIdToken(idToken: String): Single<AuthUser>
}
