/*
 * Retrofit declaration that posts a search query and receives a list of suggestions.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.suggestion.SuggestionResponse

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SuggestionAPI {

    /**
     * Takes the same SearchQuery body as SearchAPI.searchObservable but returns a list wrapper
     * instead.
     */
    @POST("v1/suggestions")
    fun getSuggestions(@Body body: SearchQuery): Single<Response<ResponseListWrapper<SuggestionResponse>>>

}
