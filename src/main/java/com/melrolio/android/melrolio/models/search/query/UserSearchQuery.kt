/*
 * Builds a search query that by default selects transaction ids and viewable groups and limits
 * results to user and group object types, passing all three values to SearchQuery.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery
import com.melrolio.android.melrolio.models.search.SelectType

class UserSearchQuery(
    override var directParentIds: List<String>? = null,
    override var select: List<String> = listOf(SelectType.TRANSACTION_ID.serializedName, SelectType.SHOW_VIEWABLE_GROUPS.serializedName),
    override var objectTypes: List<String>? = listOf(ObjectType.USER.serializedName, ObjectType.GROUP.serializedName)
) : SearchQuery(select = select, objectTypes = objectTypes, directParentIds = directParentIds)
