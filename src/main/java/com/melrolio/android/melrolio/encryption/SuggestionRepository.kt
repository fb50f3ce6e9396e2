/*
 * Declares the one call for fetching suggestion responses for a search query, returned as an
 * RxJava Single.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.suggestion.SuggestionResponse
import io.reactivex.Single

interface SuggestionRepository {
    fun fetchSuggestions(searchQuery: SearchQuery): Single<List<SuggestionResponse>>
}
