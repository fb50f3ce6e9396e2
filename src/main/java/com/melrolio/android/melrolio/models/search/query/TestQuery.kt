/*
 * Search preset for TEST objects that always passes includeArchived = false to SearchQuery.
 */
package com.melrolio.android.melrolio.models.search.query

import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.models.search.SearchQuery

class TestQuery(
    override var objectTypes: List<String>? = listOf(ObjectType.TEST.serializedName)
) : SearchQuery(objectTypes = objectTypes, includeArchived = false)
