/*
 * Search preset for general free-text search. By default it covers five object kinds (folders,
 * documents, tags, groups and users) and requests the transaction id, highlights, breadcrumbs and
 * editable flag for each hit. query and parentIds default to null and are forwarded with both
 * lists to SearchQuery.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SelectType

class SearchSearchQuery(
    override var query: String? = null,
    override var parentIds: List<String>? = null,
    override var select: List<String> = listOf(
        SelectType.TRANSACTION_ID.serializedName,
        SelectType.HIGHLIGHTS.serializedName,
        SelectType.BREADCRUMBS.serializedName,
        SelectType.IS_EDITABLE.serializedName
    ),
    override var objectTypes: List<String>? = listOf(
        ObjectType.FOLDER.serializedName,
        ObjectType.DOCUMENT.serializedName,
        ObjectType.TAG.serializedName,
        ObjectType.GROUP.serializedName,
        ObjectType.USER.serializedName
    )
) : SearchQuery(query = query, select = select, objectTypes = objectTypes, parentIds = parentIds)
