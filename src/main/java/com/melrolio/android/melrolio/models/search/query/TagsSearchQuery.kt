/*
 * Search preset for documents that selects only transaction ids. The tags list is null by default
 * and is forwarded to SearchQuery as its tags argument.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SelectType

class TagsSearchQuery(
    override var tags: List<String>? = null,
    override var select: List<String> = listOf(SelectType.TRANSACTION_ID.serializedName),
    override var objectTypes: List<String>? = listOf(ObjectType.DOCUMENT.serializedName)
) : SearchQuery(select = select, objectTypes = objectTypes, tags = tags)
