/*
 * Converts a decoded JwtPayload into an AuthUser. Each missing string claim becomes an empty
 * string, emailVerified passes through unchanged, and the tnt-prefixed claims fill the tenant
 * fields.
 */
package com.melrolio.android.melrolio.models.authentication

import com.melrolio.android.melrolio.models.JwtPayload
import com.melrolio.android.melrolio.models.ccmp.user.AuthUser

fun JwtPayload.toAuthUser(): AuthUser =
    AuthUser(
        email = email ?: "",
        emailVerified = emailVerified,
        familyName = familyName ?: "",
        givenName = givenName ?: "",
        login = login ?: "",
        name = name ?: "",
        sub = sub ?: "",
        tenantSub = tntSub ?: "",
        tenantKey = tntKey ?: "",
        tenantName = tntName ?: "",
        guid = guid ?: ""
    )
