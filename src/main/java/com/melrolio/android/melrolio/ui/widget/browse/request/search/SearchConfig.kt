/*
 * Describes which storage-provider search to run: across one provider by query, or inside one
 * folder.
 */
package com.melrolio.android.melrolio.ui.widget.browse.request.search

/**
 * Defines the search sources.
 *
 */
sealed class SearchConfig(
    val searchQuery: String?
) {
    data class SearchContentHubProviderConfig(
        val query: String,
        val providerId: String
    ) : SearchConfig(query)

    /**
     * Passes null as searchQuery, so the search source's base value becomes an empty string.
     */
    data class SearchContentHubFolderConfig protected constructor(
        var query: String? = null,
        var providerId: String? = null,
        var folderId: String? = null
    ) : SearchConfig(null)
}
