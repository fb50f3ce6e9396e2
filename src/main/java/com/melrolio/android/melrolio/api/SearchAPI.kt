/*
 * Retrofit declarations for search. One POST sends a full SearchQuery, and the other sends only
 * its Transaction part; both return the same wrapped SearchResponse.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SearchAPI {

    @POST("v1/search")
    fun searchObservable(@Body body: SearchQuery): Single<Response<ResponseWrapper<SearchResponse>>>

    /**
     * The body here is only the Transaction nested in SearchQuery, not the whole query, but the
     * reply type matches searchObservable.
     */
    @POST("v1/search/more")
    fun moreObservable(@Body transaction: SearchQuery.Transaction): Single<Response<ResponseWrapper<SearchResponse>>>

}
