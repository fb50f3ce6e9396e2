package com.melrolio.android.melrolio.models.authentication

import com.google.gson.annotations.SerializedName

/**
 * Values are capitalised as the HTTP scheme name, so serializedName can be written straight before
 * the token in an Authorization header.
 */
enum class TokenType(val serializedName: String) {
    /**
     * Specifies to use "Basic" HTTP authorization
     */
    @SerializedName("Basic") BASIC("Basic"),
    /**
     * Specifies to use "Bearer" HTTP authorization
     */
    @SerializedName("Bearer") BEARER("Bearer")
}
