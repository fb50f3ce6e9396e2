/*
 * Retrofit declaration that posts a TagPost to the tags endpoint and receives a wrapped Tag.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.document.Tag
import com.melrolio.android.melrolio.models.ccmp.document.TagPost
import com.melrolio.android.melrolio.models.response.ResponseWrapper

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TagAPI {

    /**
     * The Response wrapper lets callers check the status code before reading the Tag.
     */
    @POST("v1/tags")
    fun createTag(@Body tagPost: TagPost): Single<Response<ResponseWrapper<Tag>>>

}
