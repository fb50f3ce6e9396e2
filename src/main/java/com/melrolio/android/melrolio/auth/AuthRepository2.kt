package com.melrolio.android.melrolio.auth

import io.reactivex.Completable
import io.reactivex.Maybe

interface AuthRepository2 {
    fun observeGuid(): Maybe<String>
    fun observeEmail(): Maybe<String>
    fun observeRefreshToken(): Maybe<String>

    fun logout(): Completable
    fun login(email: String): Completable
    fun refreshSession(): Completable

    /**
     * This companion object is named, so it can be referenced as AuthRepositoryHolder.
     */
    companion object AuthRepositoryHolder
}
