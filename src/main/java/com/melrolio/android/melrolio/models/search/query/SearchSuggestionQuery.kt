/*
 * Search preset over folders, documents and tags for a caller-supplied query string. It passes no
 * select list, so that field keeps SearchQuery's own default.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery

class SearchSuggestionQuery(
    override var query: String?,
    override var objectTypes: List<String>? = listOf(ObjectType.FOLDER.serializedName, ObjectType.DOCUMENT.serializedName, ObjectType.TAG.serializedName)
) : SearchQuery(query = query, objectTypes = objectTypes)
