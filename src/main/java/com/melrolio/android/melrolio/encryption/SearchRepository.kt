/*
 * Contract for running a search and loading further results, each delivered as a single Rx search
 * response.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SearchResponse
import io.reactivex.Single

interface SearchRepository {
    fun search(searchQuery: SearchQuery): Single<SearchResponse>
    fun loadMore(transaction: SearchQuery.Transaction): Single<SearchResponse>
}
