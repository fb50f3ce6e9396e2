/*
 * Search preset over folders and documents that selects only transaction ids. directParentIds is
 * null by default and is forwarded to SearchQuery together with the select and object-type lists.
 * Callers can override all three.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SelectType

class DocumentSearchQuery(
    override var directParentIds: List<String>? = null,
    override var select: List<String> = listOf(SelectType.TRANSACTION_ID.serializedName),
    override var objectTypes: List<String>? = listOf(ObjectType.FOLDER.serializedName, ObjectType.DOCUMENT.serializedName)
) : SearchQuery(select = select, objectTypes = objectTypes, directParentIds = directParentIds)
