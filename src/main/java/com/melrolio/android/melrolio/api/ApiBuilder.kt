package com.melrolio.android.melrolio.api

import retrofit2.Retrofit

/**
 * Factory for Retrofit instances bound to one base URL; the variants differ only in JSON
 * serialization and which HTTP client sends the calls.
 */
internal interface ApiBuilder {

    fun buildLoggedAndNullableRetrofit(url: String): Retrofit
    fun buildLoggedRetrofit(url: String): Retrofit
    fun buildRetrofitWithClientAuth(url: String): Retrofit
    fun buildRetrofitWithTag(url: String, tag: String): Retrofit

}
