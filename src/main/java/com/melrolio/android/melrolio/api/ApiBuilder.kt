package com.melrolio.android.melrolio.api

import retrofit2.Retrofit

/**
 * Factory for Retrofit instances bound to one base URL; the variants differ only in JSON
 * serialization and which HTTP client sends the calls.
 */
internal interface ApiBuilder {

    /** The base URL build() aims at: the site's API. */
    val defaultUrl: String

    /** Creates a Retrofit service on the default URL, with the logged client. */
    fun <T> build(service: Class<T>): T

    fun buildLoggedAndNullableRetrofit(url: String): Retrofit
    fun buildLoggedRetrofit(url: String): Retrofit
    fun buildRetrofitWithClientAuth(url: String): Retrofit
    fun buildRetrofitWithTag(url: String, tag: String): Retrofit

}
