/*
 * Fetches suggestions by asking the SuggestionAPI and reshaping its reply through a list-response
 * transformer.
 */
package com.melrolio.android.melrolio.encryption

import com.melrolio.android.melrolio.api.SuggestionAPI
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.search.SearchQuery

class SuggestionRepositoryImpl(
        private val suggestionAPI: SuggestionAPI) : SuggestionRepository {

    /**
     * The return type is inferred, so the transformer's output must be the interface's
     * Single<List<SuggestionResponse>>.
     */
    override fun fetchSuggestions(searchQuery: SearchQuery) = suggestionAPI
                .getSuggestions(searchQuery)
                .compose(ResponseListWrapper.SingleResponseListTransformer())
}
