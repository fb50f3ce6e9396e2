/*
 * Declares reactive access to a guid, email and refresh token as Maybe streams, plus login, logout
 * and session refresh as Completables.
 */
package com.melrolio.android.melrolio.auth

interface AuthRepository2 {
    fun observeGuid(): io.reactivex.Maybe<String>
    fun observeEmail(): io.reactivex.Maybe<String>
    fun observeRefreshToken(): io.reactivex.Maybe<String>

    fun logout(): io.reactivex.Completable
    fun login(email: String): io.reactivex.Completable
    fun refreshSession(): io.reactivex.Completable

    companion object AuthRepositoryHolder
}
