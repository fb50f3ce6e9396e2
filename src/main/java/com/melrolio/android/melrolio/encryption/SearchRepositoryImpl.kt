/*
 * Delegates each call to the search API and pipes the resulting stream through the response
 * wrapper's single-response transformer. A new query goes to searchObservable, while loadMore
 * sends a SearchQuery.Transaction to moreObservable. Both end with the same transformer, so
 * callers receive the same Single type from either path.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.SearchAPI
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import io.reactivex.Single

internal class SearchRepositoryImpl(private val searchAPI: SearchAPI) : SearchRepository {

    override fun search(searchQuery: SearchQuery): Single<SearchResponse> {
        return searchAPI.searchObservable(searchQuery)
                .compose(ResponseWrapper.SingleResponseTransformer<SearchResponse>())
    }

    override fun loadMore(transaction: SearchQuery.Transaction): Single<SearchResponse> {
        return searchAPI.moreObservable(transaction)
                .compose(ResponseWrapper.SingleResponseTransformer<SearchResponse>())
    }
}
