package com.melrolio.android.melrolio.auth

interface AuthRepository2 {
    fun observeGuid(): j.a.k_2<String>
    fun observeEmail(): j.a.k_2<String>
    fun observeRefreshToken(): j.a.k_2<String>

    fun logout(): j.a.b
    fun login(email: String): j.a.b
    fun refreshSession(): j.a.b

    /**
     * This companion object is named, so it can be referenced as AuthRepositoryHolder.
     */
    companion object AuthRepositoryHolder
}
