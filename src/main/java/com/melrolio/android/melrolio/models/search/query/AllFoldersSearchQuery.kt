/*
 * Search preset that by default targets folders only and asks for breadcrumbs on each result. Both
 * lists can be replaced by the caller and are passed unchanged to SearchQuery.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SelectType

class AllFoldersSearchQuery(
    override var select: List<String> = listOf(SelectType.BREADCRUMBS.serializedName),
    override var objectTypes: List<String>? = listOf(ObjectType.FOLDER.serializedName)
) : SearchQuery(select = select, objectTypes = objectTypes)
